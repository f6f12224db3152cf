/*
 * Builds the main navigation tab row: it inflates one row holder, then on each bind rebuilds the
 * tab views from a MainNavRow, keeping only tabs that can show an icon or a label. Each kept tab
 * gets a view whose id, tag, content, focus listener and click handler come from the tab and the
 * layout's tab delegate. TabEventListener writes the focused tab's id into focusedViewId, and
 * create and bind both hand it to the layout, so focus returns to that tab after a rebind. The
 * notification tab follows NotificationHelper's state, and the tab tagged "dvr" shows the active
 * profile's avatar.
 */
package app.screens

import android.graphics.PorterDuff
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.leanback.widget.RowPresenter
import androidx.leanback.widget.u
import app.nav.ClickHandler
import app.nav.MainNavTab
import app.nav.TabFocusListener
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.notification.NotificationHelper
import com.symerex.client.connect.core.profile.ProfileAvatarManager
import com.symerex.client.connect.tv.BrowseController
import com.symerex.client.connect.tv.deeplink.DeeplinkRouter
import com.symerex.client.connect.tv.menu.tabs.LinearTabLayout
import com.symerex.client.util.StringUtils

class TabRowPresenter(
    val uiFragmentInterface: BrowseController,
    val notificationHelper: NotificationHelper,
    val deeplinkRouter: DeeplinkRouter,
    val scheme: String,
) : RowPresenter() {

    /**
     * Holds the last holder made by g; g must run before anything reads it.
     */
    lateinit var vh: TabRowHolder
    /**
     * View id of the last focused tab, or View.NO_ID before any focus; set by TabEventListener.
     */
    var focusedViewId: Int = View.NO_ID
    /**
     * Set during bind from the first menu item, and only when that item is kept.
     */
    var initialFocusId: Int = View.NO_ID

    init {
        // Override the base presenter's defaults
        b = null
        c = false
    }

    /**
     * Creates the row view and passes on the remembered focus id, so a recreated row can focus the
     * same tab.
     */
    override fun g(viewGroup: ViewGroup): RowPresenter.ViewHolder {
        val context = viewGroup.context
        val inflater = LayoutInflater.from(context)
        val view = inflater.inflate(R.layout.tabbed_browse_row, viewGroup, false)
        TabRowHolder(view).also { viewHolder ->
            vh = viewHolder
            viewHolder.tabLayout.desiredFocusViewId = focusedViewId
        }
        return vh
    }

    override fun m(vh: RowPresenter.ViewHolder, item: Any) {
        super.m(vh, item)
        val layout = (vh as TabRowHolder).tabLayout
        // Clearing first keeps a rebind from adding a second set of tab views.
        layout.removeAllViews()
        val data = item as MainNavRow

        layout.tabListener = TabEventListener(this)

        /* prepare a list of tabs by removing any filtered out by the menu item */
        val tabs = mutableListOf<MainNavTab>()
        data.items.forEachIndexed { i, menuItem ->
            val icon = menuItem.id?.let { getIcon(it) }
            // Only the notification tab takes its icon from NotificationHelper: state ordinals 1
            // and 2 each pick their own drawable and any other ordinal a third, and the tab is
            // greyed out only in state NONE.
            val tab: MainNavTab = when (menuItem.id) {
                "notification" -> {
                    val badge = when (notificationHelper.state.ordinal) {
                        1 -> 2131231519
                        2 -> 2131231518
                        else -> 2131231184
                    }
                    MainNavTab(menuItem.id, menuItem.viewId, menuItem.displayElement, menuItem.displayTextKey, menuItem.accessibilityTextKey, badge, menuItem.deeplink, menuItem.automationId, notificationHelper.state == NotificationHelper.NotificationState.NONE)
                }
                else -> {
                    MainNavTab(menuItem.id, menuItem.viewId, menuItem.displayElement, menuItem.displayTextKey, menuItem.accessibilityTextKey, icon, menuItem.deeplink, menuItem.automationId)
                }
            }

            when {
                // An icon tab needs a drawable, so one whose id getIcon does not know, such as
                // "foo", is dropped, as is any other displayElement.
                tab.displayElement == "icon" && tab.icon != null -> {
                    tabs.add(tab)
                }
                tab.displayElement == "label" -> {
                    tabs.add(tab)
                }
            }

            // The first available tab should get initial focus
            if (i == 0 && tabs.size > 0) {
                initialFocusId = tabs[i].viewId
            }
        }
        // Views are built only when the layout has a tab delegate; without one the row stays
        // empty, though the filtered list is still used below.
        tabs.forEach { tab ->
            layout.tabDelegate?.let { listener ->
                val inflater = LayoutInflater.from(layout.context)
                val view = inflater.inflate(R.layout.tabbed_browse_row_item, layout, false)
                val viewHolder = LinearTabLayout.TabViewHolder(view)
                layout.addView(view)
                // The id is what focus links and desiredFocusViewId point to, and the tag lets the
                // dvr lookup below find this view.
                view.id = tab.viewId
                view.tag = tab.id
                view.contentDescription = listener.strings.lookupString(tab.accessibilityKey)
                // With an empty label key no branch runs, and both views keep their inflated
                // visibility.
                tab.labelKey.let { textKey ->
                    if (StringUtils.isNotEmpty(textKey)) {
                        val useIcon = tab.displayElement == "icon"
                        val automationId = tab.automationId
                        val imageTextView = viewHolder.textView
                        val image = viewHolder.imageView
                        val icon = tab.icon
                        if (useIcon && icon != null) {
                            /* tab has an icon to display on the tab button */
                            imageTextView.visibility = View.GONE
                            image.setImageResource(icon)
                            image.contentDescription = automationId
                            image.visibility = View.VISIBLE
                            // Greyed-out icons are multiplied with the icon_inactive colour, which
                            // darkens them.
                            if(tab.isGreyOut) {
                                image.setColorFilter(G.a_2.getColor(image.context, R.color.icon_inactive), PorterDuff.Mode.MULTIPLY)
                            }
                            // The olympics icon is forced to a 40dp square with 2dp padding; at
                            // density 2.0 that is 80px with 4px padding.
                            if (tab.id == "olympics") {
                                val scale = image.resources.displayMetrics.density
                                val sizePx = (40 * scale).toInt()
                                var lp: ViewGroup.LayoutParams = image.layoutParams
                                lp.width = sizePx
                                lp.height = sizePx
                                image.layoutParams = lp
                                val paddPx = (2 * scale).toInt()
                                image.setPadding(paddPx, paddPx, paddPx, paddPx)
                            }
                        } else if (tab.displayElement == "label") {
                            /* tab has a label to display on the tab button */
                            image.visibility = View.GONE
                            imageTextView.setText(listener.strings.lookupString(tab.labelKey))
                            imageTextView.contentDescription = automationId
                            imageTextView.visibility = View.VISIBLE
                        } else {
                            imageTextView.visibility = View.GONE
                            image.visibility = View.GONE
                        }
                    }
                }
                /* set focus changed listener */
                view.onFocusChangeListener = TabFocusListener(listener, tab, viewHolder)
                view.setOnClickListener(ClickHandler(tab = tab, listener = listener))
            }
        }
        // The first view's left focus targets the first tab and the last view's right focus the
        // last tab; with no child views, getChildAt returns null and nothing is set.
        if (layout.wrapFocus && !tabs.isEmpty()) {
            val firstView = layout.getChildAt(0)
            val lastView = layout.getChildAt(layout.childCount - 1)
            val first = tabs.first()
            val last = tabs.last()
            firstView?.nextFocusLeftId = first.viewId
            lastView?.nextFocusRightId = last.viewId
        }

        // Load the active profile's avatar into the DVR tab
        layout.findViewWithTag<View>("dvr")?.let { dvrView ->
            val vh = LinearTabLayout.TabViewHolder(dvrView)

            // The record drawable shows as the placeholder while loadAvatar fills the view for the
            // session's active profile.
            vh.imageView.apply {
                hierarchy.setPlaceholderImage(R.drawable.ic_nav_record)
                ProfileAvatarManager.loadAvatar(
                    activeProfile = AppManager.getDependencies().session().activeProfile,
                    view = this,
                    isHexagonMask = true,
                    placeholderResId = null,
                )
            }
        }

        // Reapplied after the rebuild so the layout can refocus the previously focused tab.
        layout.desiredFocusViewId = focusedViewId
    }

    /**
     * Returns null for any id not listed, which removes an icon-only tab during bind.
     */
    private fun getIcon(id: String): Int? {
        val iconId = when (id) {
            "home" -> R.drawable.ic_nav_home
            "guide" -> R.drawable.ic_nav_guide
            "shows" -> R.drawable.ic_nav_shows
            "movies" -> R.drawable.ic_nav_movies
            "settings" -> R.drawable.ic_nav_settings
            "dvr" -> R.drawable.ic_nav_record
            "search" -> R.drawable.ic_nav_search
            "apps" -> R.drawable.ic_nav_apps
            "netflix" -> R.drawable.ic_nav_netflix
            "now_playing" -> R.drawable.ic_playingnow
            "tivoplus" -> R.drawable.ic_tivoplus
            "sports" -> R.drawable.ic_sports
            "multiview" -> R.drawable.ic_multiview
            "olympics" -> R.drawable.ic_olympic
            else -> null
        }
        return iconId
    }

    class TabRowHolder(view: View) : RowPresenter.ViewHolder(view) {
        internal val tabLayout: LinearTabLayout = view.findViewById(R.id.tabLayout)

        init {
            val tabLayoutAdapter = u().apply {
                a = arrayOf(u.a_2().apply { c = -800 })
            }
            if (b == null) {
                b = HashMap()
            }
            b.put(u::class.java, tabLayoutAdapter)
        }
    }
}
