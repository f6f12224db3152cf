package app.ui.util

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager

/**
 * Scrolls the list so that its last laid-out child moves to the top.
 */
fun RecyclerView.scrollToLast() {
    // Evaluates to -1 when there is no layout manager or the lookup yields null; the guard below
    // then returns without scrolling.
    val lastViewPos = this.layoutManager
        ?.getChildAt(this.childCount - 1)
        ?.let { getChildAdapterPosition(it) } ?: -1
    // Only positions from 0 up to, but not including, the adapter's item count are scrolled to.
    // With no adapter the bound is 0, so every position is rejected.
    if (lastViewPos < 0 || lastViewPos >= (this.adapter?.itemCount ?: 0)) {
        return
    }
    scrollToPositionAtTop(lastViewPos)
}

/**
 * Scrolls the list so that its first laid-out child moves to the top.
 */
fun RecyclerView.scrollToFirst() {
    val firstVisPos = (layoutManager
        ?.getChildAt(0)
        ?.let { getChildAdapterPosition(it) } ?: -1)
    // A negative value means no child was found, so the list stays where it is.
    if (firstVisPos >= 0) {
        scrollToPositionAtTop(firstVisPos)
    }
}

/**
 * Scrolls so that given [index] becomes the first visible item in the list.
 */
fun RecyclerView.scrollToPositionAtTop(index: Int) {
    // With no layout manager the optional call in the else branch does nothing.
    when (layoutManager) {
        is LinearLayoutManager -> (layoutManager as LinearLayoutManager).scrollToPositionWithOffset(index, 0)
        is StaggeredGridLayoutManager -> {
            val manager = layoutManager as StaggeredGridLayoutManager
            manager.scrollToPositionWithOffset(index, 0)
        }
        else -> layoutManager?.scrollToPosition(index)
    }
}

/**
 * Page up / page down on a TV list: moves the first or the last laid-out item to the top.
 */
class ScrollUtils {
    fun scrollToFirst(list: RecyclerView) = list.scrollToFirst()

    fun scrollToLast(list: RecyclerView) = list.scrollToLast()
}
