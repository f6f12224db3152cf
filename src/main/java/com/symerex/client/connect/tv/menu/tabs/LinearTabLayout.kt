package com.symerex.client.connect.tv.menu.tabs

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.View
import android.view.animation.Animation
import android.widget.LinearLayout
import android.widget.TextView
import app.disk.LocalizedStrings
import app.nav.MainNavTab
import com.facebook.drawee.view.SimpleDraweeView
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.tv.R

/**
 * The TV main menu's row of tabs: a horizontal LinearLayout with one view per tab (app.screens.TabRowPresenter
 * inflates them from tabbed_browse_row_item). What the tabs show and tell goes through [tabDelegate]: the dictionary
 * of their labels, whether focus animates them, and the [TabActionListener] told when a tab is focused or clicked
 * ([tabListener] is that listener). With [wrapFocus] D-pad focus stays in the row at its ends; when the row takes
 * focus, the tab of [desiredFocusViewId] gets it if the row has that tab.
 */
class LinearTabLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    var tabDelegate: TabLayoutCallback? = TabLayoutCallback(AppManager.dependencies.getLocalizedStrings())

    var tabListener: TabActionListener?
        get() = tabDelegate?.listener
        set(value) {
            tabDelegate?.listener = value
        }

    var wrapFocus = true

    var desiredFocusViewId = View.NO_ID

    init {
        orientation = HORIZONTAL
    }

    override fun onRequestFocusInDescendants(direction: Int, previouslyFocusedRect: Rect?): Boolean {
        val desired = if (desiredFocusViewId == View.NO_ID) null else findViewById<View>(desiredFocusViewId)
        if (desired != null && desired.isShown && desired.requestFocus(direction, previouslyFocusedRect)) {
            return true
        }
        return super.onRequestFocusInDescendants(direction, previouslyFocusedRect)
    }

    /** Told of the tabs' focus and clicks. */
    interface TabActionListener {
        fun onTabFocused(tab: MainNavTab)

        fun onTabActivated(tab: MainNavTab)

        /** A click on a tab activates it. */
        fun onTabClicked(tab: MainNavTab) = onTabActivated(tab)
    }

    /** What the tabs of a row share: the dictionary of their labels, the listener and the focus animation. */
    class TabLayoutCallback(val strings: LocalizedStrings) {
        var listener: TabActionListener? = null

        /** Whether a focused tab plays [focusAnimator]'s animation. */
        var animateFocus = false

        var focusAnimator: FocusAnimator? = null
    }

    /** The focus animation of a row's tabs; [animatedView] is the one tab that plays it now. */
    class FocusAnimator(val animation: Animation) {
        var animatedView: View? = null
    }

    /** The views of one tab (tabbed_browse_row_item): its label and its icon. */
    class TabViewHolder(val tabView: View) {
        val textView: TextView = tabView.findViewById(R.id.tab_text)
        val imageView: SimpleDraweeView = tabView.findViewById(R.id.tab_image)
    }
}
