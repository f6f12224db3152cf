package com.symerex.client.connect.mobile

import android.app.Activity
import android.content.Context
import android.widget.BaseAdapter
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.log.AppLogger

/**
 * The grid adapter of the phone content screens (BaseContentFragment and its movie, show and
 * network grids): it holds every loaded item but shows only the first [visibleCount] of them,
 * which the screen raises page by page as the user scrolls. A tapped cell carries its position as
 * its tag; the click is recorded as the selected item before the content is opened.
 */
abstract class BaseContentFragment2(
    @JvmField val hostActivity: Activity,
    @JvmField val layoutId: Int,
    items: MutableList<Any?>?,
) : BaseAdapter() {

    /** Every item loaded so far. */
    @JvmField
    var items: MutableList<Any?> = items ?: ArrayList()

    /** How many of [items] the grid shows. */
    @JvmField
    var visibleCount: Int = minOf(PAGE_SIZE, this.items.size)

    val hostContext: Context
        get() = hostActivity

    override fun getCount(): Int = minOf(visibleCount, items.size)

    override fun getItem(position: Int): Any? = items[position]

    override fun getItemId(position: Int): Long = position.toLong()

    /** Records [data] at [position] as the item the user picked, for the events that follow. */
    fun trackItemSelected(position: Int, data: ContentData) {
        val navigation = AppLogger.getInstance().navigationInfo
        navigation.update(data)
        navigation.SelectedIndex = position.toString()
    }

    fun onItemSelected(position: Int, data: ContentData) = trackItemSelected(position, data)

    companion object {
        /** Items shown at first and added per page. */
        const val PAGE_SIZE = 20
    }
}
