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
        ?.w(this.childCount - 1)
        ?.let { RecyclerView.Y(it) } ?: -1
    // Only positions from 0 up to, but not including, the adapter's b() value are scrolled to.
    // With no adapter the bound is 0, so every position is rejected.
    if (lastViewPos < 0 || lastViewPos >= (this.adapter?.b() ?: 0)) {
        return
    }
    scrollToPositionAtTop(lastViewPos)
}

/**
 * Scrolls the list so that its first laid-out child moves to the top.
 */
fun RecyclerView.scrollToFirst() {
    val firstVisPos = (layoutManager
        ?.w(0)
        ?.let { RecyclerView.Y(it) } ?: -1)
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
        is LinearLayoutManager -> (layoutManager as LinearLayoutManager).s1(index, 0)
        is StaggeredGridLayoutManager -> {
            val manager = layoutManager as StaggeredGridLayoutManager
            val state = manager.F
            if (state != null) {
                state.e = null
                state.d = 0
                state.b = -1
                state.c = -1
            }
            manager.z = index
            manager.A = 0
            manager.C0()
        }
        else -> layoutManager?.F0(index)
    }
}
