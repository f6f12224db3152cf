package com.symerex.client.connect.tv.settings.profiles

import app.screens.PlaybackBaseFragment

/** The TV screen that explains profiles before the admin profile gets its name and picture. */
class ProfileUserEducationFragment : PlaybackBaseFragment() {

    override fun getTitle(): String = "Profile Setup"
}
