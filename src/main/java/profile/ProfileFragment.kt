package profile

import app.screens.PlaybackBaseFragment

/** The TV screen of the signed-in account's profile. */
class ProfileFragment : PlaybackBaseFragment() {

    override fun getTitle(): String = "Profile"
}
