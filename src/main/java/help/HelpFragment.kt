package help

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.consent.GalmetiaConsentFragmentHost
import app.epg.GalmetiaManager
import app.filter.ClickActionListener
import app.screens.PlaybackBaseFragment
import com.symerex.client.connect.tv.BrowseController
import com.symerex.client.connect.tv.R

/**
 * The TV help screen of settings (SettingsFragment's `help` entry, shown, as the phone menu's data
 * sharing entry, only while data sharing or the personalized ads text is offered). Its data sharing
 * entry, there while the Galmetia data sharing agreement is offered, opens the Galmetia consent
 * screen (ClickActionListener kind 15) with the account's agreement store.
 */
class HelpFragment : PlaybackBaseFragment(), GalmetiaConsentFragmentHost {

    override fun getTitle(): String = "Help"

    /** The account's Galmetia agreement store (GalmetiaManager mode 0). */
    override val galmetiaManager: GalmetiaManager? = GalmetiaManager(0)

    override val fragmentController: BrowseController
        get() = uiInterface!!

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val v = inflater.inflate(R.layout.fragment_help, container, false)
        val dataSharing = v.findViewById<View>(R.id.help_data_sharing)
        dataSharing.setOnClickListener(ClickActionListener(this, 15))
        dataSharing.visibility = if (galmetiaManager!!.isDataSharingAvailable) View.VISIBLE else View.GONE
        return v
    }
}
