package com.symerex.client.connect.tv.modules

import android.content.Context
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import alert.ActionDispatcher
import androidx.leanback.widget.TitleViewAdapter
import app.deeplink.DeeplinkClickListener

/**
 * The title bar of the TV home and network pages: the screen's title (on a network page, the
 * network's name and the page title) and the button of a seasonal event, shown only while the
 * event is on; the button opens the event's deep link.
 */
class FullViewTitleView @JvmOverloads constructor(
    context: Context?,
    /** A network page: the title shows the network before the page title. */
    val networkPage: Boolean = false
) : LinearLayout(context), TitleViewAdapter.Provider {

    val titleView = TextView(context)
    val eventButton = TextView(context)

    /** Told when the title is clicked (set by the screen before the bar is made). */
    var callback: ActionDispatcher? = null

    val viewAdapter = ViewAdapter(this)

    init {
        // the id leanback's BrandedSupportFragment.installTitleView finds the title view by
        id = androidx.leanback.R.id.browse_title_group
        orientation = HORIZONTAL
        titleView.isFocusable = true
        eventButton.isFocusable = true
        eventButton.visibility = View.GONE
        addView(titleView)
        addView(eventButton)
    }

    override fun getTitleViewAdapter(): TitleViewAdapter = viewAdapter

    /** What the browse fragment and the screens set on the bar. */
    class ViewAdapter(val outer: FullViewTitleView) : TitleViewAdapter() {

        /** The deep link the event button opens; null while there is none. */
        var linkAction: DeeplinkClickListener? = null

        override fun getSearchAffordanceView(): View? = null

        override fun setTitle(titleText: CharSequence?) {
            outer.titleView.text = titleText
        }

        /** A network page's title: the network's name, then the page title. */
        fun bindNetwork(networkId: String?, networkName: String?, screenTitle: String) {
            val name = if (networkName.isNullOrEmpty()) networkId.orEmpty() else networkName
            outer.titleView.text = if (outer.networkPage && name.isNotEmpty()) "$name $screenTitle" else screenTitle
        }

        fun bindTitle(screenTitle: String) {
            outer.titleView.text = screenTitle
        }

        fun setOnWinterOlympicsClickListener(listener: DeeplinkClickListener?) {
            linkAction = listener
            outer.eventButton.setOnClickListener(listener)
        }

        fun setWinterOlympicsVisible(visible: Boolean) {
            outer.eventButton.visibility = if (visible) View.VISIBLE else View.GONE
        }
    }

    /** The click target of the title: [owner]'s deep link (see app.filter.ClickActionListener, mode 2). */
    class ClickListener(val owner: ViewAdapter)
}
