/*
 * Presents a leanback row holding one featured carousel as an auto-rotating view pager with an
 * endless page indicator. createRowViewHolder inflates the row, onBindRowViewHolder fills the
 * pager from the row's carousel data, and onRowViewSelected passes the selection state to the
 * pager. All rows bound by one presenter share its FilterAdapter and its selected flag, so each
 * bind resets the filter settings, and the page listener reads whatever selection state was set
 * last.
 */
package app.featured2

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.leanback.widget.Row
import androidx.leanback.widget.RowPresenter
import androidx.viewpager.widget.ViewPager
import app.pcd.tv.PcdTvFragment
import app.tv.filter.FilterAdapter
import app.tv.filter.TVViewPagerItemAdapter
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.pcd.PCDCarouselData
import com.symerex.client.connect.core.ui.AutoRotateViewPager
import com.symerex.client.connect.core.ui.EndlessCirclePageIndicator

class FeaturedRowPresenter (fragment: PcdTvFragment) : RowPresenter() {

    /**
     * One adapter for every row this presenter binds, so the network filter settings left by the
     * last bind apply until the next bind changes them.
     */
    val adapter = FilterAdapter(fragment)

     /**
      * Read once when the presenter is built and used as the pager's offscreen page limit.
      */
     val maxItems = AppManager.dependencies.getClientConfig().getInt("max_items_in_featured_row")
     /**
      * A single flag for the whole presenter, not one per row; it holds whatever the latest
      * selection event set.
      */
     var selected = false

    /**
     * Create a ViewHolder to host the module
     */
    override fun createRowViewHolder(parent: ViewGroup): RowPresenter.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.row_featured_items, parent, false)

        return FeaturedRowViewHolder(view)
    }

    /**
     * Add the carousel items to the adapter and bind the adapter
     * to the view holder.
     *
     * @param viewHolder
     * @param item
     */
    override fun onBindRowViewHolder(viewHolder: RowPresenter.ViewHolder, item: Any) {
        super.onBindRowViewHolder(viewHolder, item)

        // Both casts assume the holder came from createRowViewHolder and the item is a
        // FeaturedRowItem; anything else throws ClassCastException.
        val viewHolder1 = viewHolder as FeaturedRowViewHolder
        val moduleData = (item as FeaturedRowItem).moduleData

        // The filter is switched on for network child pages and off for every other row sharing
        // this adapter.
        if (moduleData.isNetworkChildPage) {
            adapter.networkFilter = true
            adapter.preferredNetwork = moduleData.preferredNetwork
        } else {
            // Turning the filter off is needed because the adapter is shared; otherwise a network
            // child page bound earlier would keep filtering this row.
            adapter.networkFilter = false
        }

        TVViewPagerItemAdapter(adapter, moduleData.contentDataList).also {
            viewHolder1.pager.run {
                visibility = View.VISIBLE
                setAdapter(it)
                setOffscreenPageLimit(maxItems)
                (getAdapter() as TVViewPagerItemAdapter<*>).refresh()
                setAutoRotateEnabled(true)
            }

            // Set up the indicator
            viewHolder1.indicator.run {
                setIsEndlessIndicator(true)
                setViewPager(viewHolder1.pager)
                // The indicator and the pager both get the real item count, so a list of 4 shows 4
                // dots even though the pager is endless.
                setCount(moduleData.contentDataList.size)
                viewHolder1.pager.setActualCount(moduleData.contentDataList.size)
            }

            // Keep focus on the container while this row is selected
            viewHolder1.pageListener?.let { viewHolder1.pager.removeOnPageChangeListener(it) }
            // The old listener is removed first because a recycled holder is bound again; without
            // this, each bind would add one more listener.
            viewHolder1.pageListener = object : ViewPager.OnPageChangeListener {
                override fun onPageScrolled(position: Int, offset: Float, pixels: Int) = Unit

                override fun onPageSelected(position: Int) = Unit

                // Whenever the paging state changes while a row is selected, focus goes back to
                // the container.
                override fun onPageScrollStateChanged(state: Int) {
                    if (selected) {
                        viewHolder1.container.requestFocus()
                    }
                }
            }
            viewHolder1.pageListener?.let { viewHolder1.pager.addOnPageChangeListener(it) }
        }
    }

    /**
     * Update the pager and focus when the row's selection state changes
     *
     * @param vh
     * @param selected
     */
    override fun onRowViewSelected(vh: RowPresenter.ViewHolder, selected: Boolean) {
        super.onRowViewSelected(vh, selected)

        vh as FeaturedRowViewHolder
        // Stored before the pager calls, so the page listener reads the new state.
        this.selected = selected

        vh.pager.apply {
            if (selected) {
                vh.container.requestFocus()
                onRowSelected()
            } else {
                onRowDeselected()
            }
        }
    }

    class FeaturedRowItem (val moduleData: PCDCarouselData) : Row()

    class FeaturedRowViewHolder(view: View) : RowPresenter.ViewHolder(view) {
        val container: ViewGroup = view.findViewById(R.id.featured_container)
        val pager: AutoRotateViewPager = view.findViewById(R.id.featured_pager)
        val indicator: EndlessCirclePageIndicator = view.findViewById(R.id.featured_indicator)
        /**
         * Kept so the next bind can remove this listener before adding a new one.
         */
        var pageListener: ViewPager.OnPageChangeListener? = null
    }
}
