package app.consent

import app.epg.GalmetiaManager
import com.symerex.client.connect.tv.BrowseController

/**
 * A screen that opens the Galmetia consent screen (ClickActionListener kind 15): the consent
 * store it hands over, when there is one, and the navigator that shows the screen.
 */
interface GalmetiaConsentFragmentHost {
    val galmetiaManager: GalmetiaManager?
    val fragmentController: BrowseController
}
