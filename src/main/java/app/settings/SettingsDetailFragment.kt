package app.settings

import app.screens.PlaybackBaseFragment
import profiles.ProfileStore

/**
 * The detail screen a [SettingsHostFragment] opens; it keeps the host's profile store.
 * ViewClickHandler kind 17 is its only user.
 */
open class SettingsDetailFragment : PlaybackBaseFragment() {

    /** The host's profile data, set before the screen is shown. */
    var profileStore: ProfileStore? = null

    override fun getTitle(): String = SettingsDetailFragment::class.java.simpleName
}
