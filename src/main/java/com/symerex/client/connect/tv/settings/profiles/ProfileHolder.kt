package com.symerex.client.connect.tv.settings.profiles

import android.view.View

/**
 * A profile row of the TV profile list: its views ([binding]) and the list screen ([fragment],
 * null once unbound). ClickActionListener kind 8 (the row's select button) is its only user.
 */
class ProfileHolder(@JvmField val binding: Views, @JvmField var fragment: ProfileListFragment?) {

    /** The row's views: the button that picks the profile. */
    class Views(@JvmField val selectButton: View)
}
