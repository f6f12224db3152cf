package app.tv.filter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.leanback.widget.Row
import androidx.leanback.widget.RowPresenter
import androidx.viewpager.widget.ViewPager
import app.aggregator.tiles.TileSection
import app.cymevan.SectionsBaseFragment
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.ui.AutoRotateViewPager
import com.symerex.client.connect.core.ui.EndlessCirclePageIndicator

/**
 * The full-bleed row of a section page (a "full_bleed" section, [Item]): the section's items as
 * wide pages of an endless pager with a page indicator, turning by themselves when the section
 * asks for it. Clicking a page opens its content through the page; on a network's page the content
 * is opened for that network.
 */
class ContentPresenter(private val fragment: SectionsBaseFragment) : RowPresenter() {

    /** One page builder serves every full-bleed row of the page. */
    val adapter = FilterAdapter(fragment)

    /** Read once: the pager keeps up to this many pages loaded. */
    val maxItems = AppManager.dependencies.getClientConfig().getInt("max_items_in_featured_row")

    /** Whether the row is selected now; the page listener keeps focus on the row while it is. */
    var selected = false

    override fun createRowViewHolder(parent: ViewGroup): RowPresenter.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.row_featured_items, parent, false)
        return ViewHolder(view)
    }

    override fun onBindRowViewHolder(viewHolder: RowPresenter.ViewHolder, item: Any) {
        super.onBindRowViewHolder(viewHolder, item)
        val holder = viewHolder as ViewHolder
        val section = (item as Item).section
        if (section.networkPage) {
            adapter.networkFilter = true
            adapter.preferredNetwork = fragment.networkId ?: ""
        } else {
            adapter.networkFilter = false
        }
        val contents: List<ContentData> = section.items.orEmpty().filterNotNull()
        TVViewPagerItemAdapter(adapter, contents).also {
            holder.pager.run {
                visibility = View.VISIBLE
                setAdapter(it)
                setOffscreenPageLimit(maxItems)
                it.refresh()
                setAutoRotateEnabled(section.autoRotate)
            }
            holder.indicator.run {
                setIsEndlessIndicator(true)
                setViewPager(holder.pager)
                setCount(contents.size)
                holder.pager.setActualCount(contents.size)
            }
            holder.pageListener?.let { old -> holder.pager.removeOnPageChangeListener(old) }
            holder.pageListener = object : ViewPager.OnPageChangeListener {
                override fun onPageScrolled(position: Int, offset: Float, pixels: Int) = Unit

                override fun onPageSelected(position: Int) = Unit

                override fun onPageScrollStateChanged(state: Int) {
                    if (selected) {
                        holder.container.requestFocus()
                    }
                }
            }.also { listener -> holder.pager.addOnPageChangeListener(listener) }
        }
    }

    override fun onRowViewSelected(vh: RowPresenter.ViewHolder, selected: Boolean) {
        super.onRowViewSelected(vh, selected)
        vh as ViewHolder
        this.selected = selected
        if (selected) {
            vh.container.requestFocus()
            vh.pager.onRowSelected()
        } else {
            vh.pager.onRowDeselected()
        }
    }

    /** A full-bleed section on its page. */
    class Item(val section: TileSection) : Row()

    class ViewHolder(view: View) : RowPresenter.ViewHolder(view) {
        val container: ViewGroup = view.findViewById(R.id.featured_container)
        val pager: AutoRotateViewPager = view.findViewById(R.id.featured_pager)
        val indicator: EndlessCirclePageIndicator = view.findViewById(R.id.featured_indicator)
        var pageListener: ViewPager.OnPageChangeListener? = null
    }
}
