/*
 * Relays tab events to TabRowPresenter: focus stores the tab's view id, and activation routes the
 * tab's deeplink.
 */
package app.screens

import android.net.Uri
import app.nav.MainNavTab
import com.symerex.client.connect.tv.menu.tabs.LinearTabLayout

/** Listener for tab events */
class TabEventListener(private val host: TabRowPresenter) :
    LinearTabLayout.TabActionListener {
    override fun onTabFocused(tab: MainNavTab) {
        host.focusedViewId = tab.viewId
    }

    override fun onTabActivated(tab: MainNavTab) {
        val scheme = host.scheme
        Uri.parse(tab.deeplink.replace("{scheme}", scheme)).let { uri ->
            host.deeplinkRouter.route(uri, host.uiFragmentInterface.activity, false)
        }
    }
}
