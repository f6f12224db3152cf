package com.symerex.client.connect.core.search

import android.app.Activity
import android.widget.LinearLayout
import android.widget.TextView
import app.deeplink2.DeepLinkBuilder
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.R

/**
 * The search screens' result list (the TV search screen and the phone's): the sections that found something, in
 * the sections' display order, each under its title; choosing an item opens it through its deep link
 * ([DeepLinkBuilder.openContent]). A failed search shows its error text instead.
 */
object SearchSections {

    /** The sections of [result] to show: those that found something, in display order. */
    @JvmStatic
    fun found(result: List<SearchModel.SearchResult>): List<SearchModel.SearchResult> =
        result.filter { it.items.isNotEmpty() }.sortedBy { it.type.displayIndex }

    /** Lists [found] in [list] (after the error text when [failed]); items open in [activity], or by [open] where given. */
    @JvmStatic
    fun show(list: LinearLayout, found: List<SearchModel.SearchResult>, failed: Boolean, open: ((ContentData) -> Unit)? = null, activity: () -> Activity?) {
        list.removeAllViews()
        if (failed) {
            list.addView(TextView(list.context).apply { setText(R.string.search_error_message) })
        }
        for (section in found) {
            list.addView(TextView(list.context).apply { setText(section.type.titleId) })
            for (item in section.items) {
                list.addView(TextView(list.context).apply {
                    text = item.name
                    isFocusable = true
                    setOnClickListener { open?.invoke(item) ?: activity()?.let { DeepLinkBuilder.openContent(it, item, null) } }
                })
            }
        }
    }
}
