/*
 * Fills in a custom tab view for an icon tab: the icon is shown in place of the text label and
 * tinted with the tab layout's text colours. For the series recordings tab, the active profile's
 * avatar is loaded instead of the item's icon resource. Tabs without a usable icon are left
 * unchanged.
 */
package app.ui.recording

import android.view.View
import android.widget.TextView
import com.facebook.drawee.view.SimpleDraweeView
import com.google.android.material.tabs.TabLayout
import com.symerex.client.connect.core.login.ProfileManager
import com.symerex.client.connect.core.profile.ProfileAvatarManager
import com.symerex.client.connect.mobile.R
import app.disk.LocalizedStrings

internal class TabViewBinder(
    private val dictionary: LocalizedStrings,
    private val profileManager: ProfileManager
) {

    fun bindTab(item: TabModel.TabItem, tab: View, tabLayout: TabLayout) {
        val view = tab.findViewById<TextView>(android.R.id.text1)
        // An iconRes of 0 or less counts as no icon, even when hasIcon is true.
        if (item.hasIcon && item.iconRes > 0) {
            val icon = tab.findViewById<SimpleDraweeView>(R.id.icon)
            if (item.tabId == R.id.series_recordings_tab) {
                // The placeholder is shown until the avatar load finishes.
                icon.getHierarchy().setPlaceholderImage(R.drawable.account_placeholder)
                ProfileAvatarManager.loadAvatar(profileManager.getActiveProfile(), icon, true, null)
            } else {
                icon.setImageResource(item.iconRes)
            }
            icon.visibility = View.VISIBLE
            view.visibility = View.GONE
            // Using the tab text colour list lets the icon follow the same selected and unselected
            // colours the hidden label would have used.
            icon.imageTintList = tabLayout.tabTextColors
        }
    }
}
