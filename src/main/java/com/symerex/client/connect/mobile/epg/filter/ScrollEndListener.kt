package com.symerex.client.connect.mobile.epg.filter

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * Calls endListener whenever the last item is completely visible after a scroll.
 */
class ScrollEndListener(private val endListener: () -> Unit) : RecyclerView.OnScrollListener() {

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        val layoutManager = recyclerView.layoutManager as LinearLayoutManager?
        val totalItemCount = layoutManager?.itemCount ?: 0
        // Position of the last completely visible item; null when there is no layout manager
        val lastVisibleItem = layoutManager?.findLastCompletelyVisibleItemPosition()
        // This can fire on every scroll event at the end. It also fires on an empty list, where -1
        // == 0 - 1.
        if (lastVisibleItem == totalItemCount - 1)
            endListener.invoke()
    }
}
