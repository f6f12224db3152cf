/*
 * A browse fragment whose title bar is a FullViewTitleView and whose rows grid gets its alignment
 * and top padding from dimension resources. Title visibility, the top padding resource and the
 * event button's visibility are kept in fields. Setters called before the views exist take effect
 * when the title view is inflated or in onViewCreated, and setters called later apply at once.
 * onStart picks the grid's alignment offset from the kind of the first adapter item.
 */
package app.pcd.tv

import alert.ActionDispatcher
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.browse.TitledBrowseFragment
import app.featured2.FeaturedRowPresenter
import app.filter.ClickActionListener
import app.tv.filter.FilterRowPresenter
import app.tv.filter.SimpleIndexedRowPresenter
import com.symerex.client.connect.tv.R
import com.symerex.client.connect.tv.modules.FullViewTitleView

open class FullViewTitleFragment: TitledBrowseFragment() {
    var viewAdapter: FullViewTitleView.ViewAdapter? = null
    /**
     * This flag is stored even while no title view exists, and onInflateTitleView applies it
     * again.
     */
    @JvmField
    var titleVisible = false
    var titleCallback: ActionDispatcher? = null
    fun setTitleVisible(titleVisible: Boolean) {
        this.titleVisible = titleVisible
        viewAdapter?.let {
            // GONE, unlike INVISIBLE, frees the title bar's space in the layout.
            if (titleVisible) it.outer.titleView.visibility = View.VISIBLE else it.outer.titleView.visibility = View.GONE
        }
    }

    override fun onInflateTitleView(inflater: LayoutInflater, container: ViewGroup, savedInstanceState: Bundle?): View {
        val view = FullViewTitleView(context)
        val verticalPadding = resources.getDimensionPixelSize(R.dimen.title_full_view_row_vertical_padding)
        // The vertical padding also serves as the right padding; only the left padding has its own
        // dimension.
        view.setPadding(
            resources.getDimensionPixelSize(R.dimen.title_full_view_row_left_padding),
            verticalPadding,
            verticalPadding,
            verticalPadding
        )
        viewAdapter = view.viewAdapter
        setTitleVisible(titleVisible)

        // Clicks are wired only when titleCallback is set before inflation; setting it later does
        // not change the existing view.
        titleCallback?.let { callback ->
            viewAdapter?.let { va ->
                va.outer.apply {
                    this.callback = callback
                    titleView.setOnClickListener { ClickActionListener(FullViewTitleView.ClickListener(va), 2).onClick(it) }
                }
            }
        }

        return view
    }

    /**
     * Being final, this keeps subclasses such as NetworkTitleFragment on this alignment logic.
     */
    final override fun onStart() {
        super.onStart()
        // The first item sets the offset: a FeaturedRowItem gives 0, and a FilterRowPresenter or
        // SimpleIndexedRowPresenter gives the simple rows offset. Anything else, or an empty or
        // missing adapter, gives the content highlights offset.
        rowsSupportFragment?.let {
            val adapter = it.adapter
            if (adapter != null && adapter.size() > 0) {
                if (adapter.get(0) is FeaturedRowPresenter.FeaturedRowItem) {
                    rowsSupportFragment?.setAlignment(0)
                    return
                } else if(adapter.get(0) is FilterRowPresenter || adapter.get(0) is SimpleIndexedRowPresenter) {
                    val offset = requireContext().resources.getDimensionPixelSize(R.dimen.leanback_rows_offset_simple)
                    it.setAlignment(offset)
                    return
                }
            }
            val offset = requireContext().resources.getDimensionPixelSize(com.symerex.client.connect.tv.R.dimen.content_highlights_top_offset)
            it.setAlignment(offset)
        }
    }

    /** The home's event button link (set by PcdTvFragment); the title bar's button opens it. */
    var winterOlympicsClickListener: app.deeplink.DeeplinkClickListener? = null

    /** The dimension resource of the space above the rows; 0 keeps the layout's own. */
    var topPaddingResId: Int = 0
        set(value) {
            // The padding is applied at once when the grid exists; otherwise onViewCreated applies
            // it.
            field = value
            applyTopPadding()
        }

    private var winterOlympicsVisible = false

    /**
     * Returns null when the base title adapter is not a FullViewTitleView.ViewAdapter.
     */
    override fun getTitleViewAdapter(): FullViewTitleView.ViewAdapter? =
        super.getTitleViewAdapter() as? FullViewTitleView.ViewAdapter

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        applyTopPadding()
        viewAdapter?.setWinterOlympicsVisible(winterOlympicsVisible)
    }

    /** Shows or hides the title bar's event button (now, or once the bar exists). */
    fun setWinterOlympicsVisible(visible: Boolean) {
        winterOlympicsVisible = visible
        viewAdapter?.setWinterOlympicsVisible(visible)
    }

    /** The number of rows the screen shows (each scrolls in as a page of the list). */
    fun getPageCount(): Int = rowsSupportFragment?.adapter?.size() ?: 0

    private fun applyTopPadding() {
        // Without a rows grid this does nothing, and onViewCreated applies the value again later.
        val grid = rowsSupportFragment?.verticalGridView ?: return
        if (topPaddingResId != 0) {
            grid.setPadding(grid.paddingLeft, resources.getDimensionPixelSize(topPaddingResId), grid.paddingRight, grid.paddingBottom)
        }
    }
}
