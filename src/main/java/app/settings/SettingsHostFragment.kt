package app.settings

import app.screens.PlaybackBaseFragment
import com.symerex.client.connect.tv.BrowseController
import profiles.ProfileStore

/**
 * A TV settings screen that opens a [SettingsDetailFragment] on the browse stack, handing it its
 * [profileStore] when it has one. ViewClickHandler kind 17 is its only user.
 */
open class SettingsHostFragment : PlaybackBaseFragment() {

    /** The profile data the detail screens share; null until the creator sets it. */
    var profileStore: ProfileStore? = null

    /** The browse stack the detail screens open on (the fragment's [uiInterface]). */
    val navigator: BrowseController
        get() = uiInterface!!

    override fun getTitle(): String = SettingsHostFragment::class.java.simpleName
}
