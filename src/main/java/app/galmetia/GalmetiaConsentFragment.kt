/*
 * Shows the Galmetia data-sharing consent screen and writes the user's choice back to the
 * GalmetiaManager in consentStore. consentStore must be set before onCreate, which builds the
 * ConsentModel from it before calling the superclass; buttons are shown only when the store does
 * not need an agreement. onViewCreated picks the initial focus from any saved agreement and
 * installs a listener that saves accept or decline for the store's account.
 */
package app.galmetia

import android.os.Bundle
import android.view.View
import app.consent.ConsentModel
import app.epg.GalmetiaManager
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.tv.settings.ConsentSettingsFragment

class GalmetiaConsentFragment : ConsentSettingsFragment() {
    /**
     * Galmetia agreement store.
     */
    var consentStore: GalmetiaManager? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        // Throws if consentStore was not assigned before the fragment is created.
        val store = consentStore!!
        val showButtons = !store.needsAgreement
        consentModel = ConsentModel(
            showButtons,
            "galmetia_data_sharing",
            "galmetia_data_sharing_text",
            "Galmetia Data Agreement", AppManager.getDependencyProvider().localStore
        )
        super.onCreate(savedInstanceState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        //Set initial focus on initially selected button
        if (consentStore?.loadAgreement(consentStore!!.accountId) == null) {
            // No saved agreement for the account, so focus defaults to accept.
            acceptButton().requestFocus()
        } else {
            if (consentStore != null && consentStore!!.isAccepted) {
                acceptButton().requestFocus()
            } else {
                declineButton.requestFocus()
            }
        }
        consentView().listener = object : ConsentModel.Listener {
            override fun onDecline() {
                consentStore?.saveAgreement(
                    consentStore!!.accountId,
                    false
                )
            }

            override fun onAccept() {
                consentStore?.saveAgreement(consentStore!!.accountId, true)
            }
        }
        acceptButton().nextFocusUpId = acceptButton().id
    }
}
