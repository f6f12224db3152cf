/*
 * Focus listener for one tab. When the layout enables focus animation, it moves the shared
 * animator's animation onto the newly focused tab and clears it when focus leaves. Focus gains are
 * then reported to the layout's listener, whether or not animation is on.
 */
package app.nav

import android.view.View
import com.symerex.client.connect.tv.menu.tabs.LinearTabLayout

class TabFocusListener(
    val tabLayout: LinearTabLayout.TabLayoutCallback,
    val tab: MainNavTab,
    val tabItem: LinearTabLayout.TabViewHolder
) : View.OnFocusChangeListener {

    override fun onFocusChange(v: View?, hasFocus: Boolean) {
        if (tabLayout.animateFocus) {
            val animator = tabLayout.focusAnimator
            if (animator != null) {
                val tabView = tabItem.tabView
                if (hasFocus) {
                    // Only one tab is animated at a time
                    animator.animatedView?.clearAnimation()
                    animator.animatedView = tabView
                    tabView.startAnimation(animator.animation)
                } else {
                    // The animator's record is cleared only if it still points at this tab, so a
                    // tab that gained focus first keeps its entry.
                    if (animator.animatedView == tabView) {
                        animator.animatedView = null
                    }
                    tabView.clearAnimation()
                }
            }
        }
        if (hasFocus) {
            tabLayout.listener?.onTabFocused(tab)
        }
    }
}
