/*
 * Handles taps in the profile list. A profile other than the active one starts a switch, while
 * tapping the active one just returns to the menu.
 */
package com.symerex.client.connect.mobile.menu

import android.view.View
import android.widget.AdapterView
import com.symerex.client.rest.data.Profile

class ProfileClickListener(val menuLayout: MenuLayout) : AdapterView.OnItemClickListener {

    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        val layout: MenuLayout = menuLayout
        // position indexes layout.profiles, the same list given to the ListView adapter by
        // loadProfileList.
        val profile: Profile = layout.profiles.get(position)
        val profileId: String? = profile.profile_id
        val switcher: ProfileSwitcher = layout.profileSwitcher
        // Ids are compared ignoring case. The switch path shows the progress dialog and then
        // closes the drawer, which needs drawerLayout set.
        if (!switcher.profileManager.activeProfileId.equals(profileId, ignoreCase = true)) {
            layout.showProgress(layout.strings.resolveString(2132018715))
            switcher.switchProfile(profile.profile_id)
            layout.drawerLayout!!.closeDrawers()
        } else {
            layout.showMenuItems()
        }
    }
}
