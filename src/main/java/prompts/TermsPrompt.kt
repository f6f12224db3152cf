package prompts

import alert.SimpleAlert
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.featureflags.FeatureFlags

/**
 * Shown on the TV after sign-in while the EULA check is on and the active profile has not
 * accepted the current terms (its eula_accepted flag is not "true"): tells the user the terms
 * of use. [kind] is the form the TV main screen makes it with (0).
 */
class TermsPrompt(val kind: Int) {

    fun shouldShow(): Boolean =
        FeatureFlags.enableEulaCheck &&
            !"true".equals(AppManager.dependencies.getProfileManager().getActiveProfile()?.eula_accepted, ignoreCase = true)

    /** The terms text of the dictionary. */
    fun getMessage(): String = AppManager.dependencies.getLocalizedStrings().lookupString("terms_of_service_text") ?: ""

    /** Shows [message]; a [blocking] prompt cannot be cancelled, only confirmed. */
    fun show(message: String, blocking: Boolean) {
        val builder = SimpleAlert.SimpleAlertBuilder()
        builder.message = message
        if (blocking) {
            builder.makeNonCancelable()
        }
        builder.showAlert()
    }
}
