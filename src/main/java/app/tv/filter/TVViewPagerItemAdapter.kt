package app.tv.filter

import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.PagerAdapter

/**
 * Pages of the TV featured row. With more than one item the items repeat [REPEATS] times, so the
 * row can keep rotating (and the user keep paging) without reaching an end; the pager and its
 * indicator are given the real item count separately.
 */
class TVViewPagerItemAdapter<T>(val pageBuilder: FilterAdapter, val items: List<T>) : PagerAdapter() {

    override fun getCount(): Int = if (items.size > 1) items.size * REPEATS else items.size

    override fun isViewFromObject(view: View, obj: Any): Boolean = view === obj

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val page = pageBuilder.createPage(container, items[position % items.size])
        container.addView(page)
        return page
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        container.removeView(obj as View)
    }

    /** Every page is rebuilt on [refresh], so pages never show stale content. */
    override fun getItemPosition(obj: Any): Int = POSITION_NONE

    /** Rebuilds the pages from the items (e.g. after the adapter's network settings changed). */
    fun refresh() {
        notifyDataSetChanged()
    }

    companion object {
        const val REPEATS = 1000
    }
}
