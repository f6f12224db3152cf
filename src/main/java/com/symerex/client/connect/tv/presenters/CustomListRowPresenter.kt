package com.symerex.client.connect.tv.presenters

import android.view.View
import android.view.ViewGroup
import androidx.leanback.widget.HorizontalGridView
import androidx.leanback.widget.ListRowPresenter
import androidx.leanback.widget.RowPresenter
import com.symerex.client.connect.core.inline.SimpleInlineContainer

/**
 * A list row with an inline container behind its cards ([CustomViewHolder.rowView]), where an
 * inline module shows the info of the row's selected item.
 */
open class CustomListRowPresenter : ListRowPresenter() {

    inner class CustomViewHolder(rootView: View, gridView: HorizontalGridView, val rowView: SimpleInlineContainer) :
        ListRowPresenter.ViewHolder(rootView, gridView, this@CustomListRowPresenter)

    override fun createRowViewHolder(parent: ViewGroup): RowPresenter.ViewHolder {
        val holder = super.createRowViewHolder(parent) as ListRowPresenter.ViewHolder
        val container = SimpleInlineContainer(parent.context)
        // Drawn below the row's cards, which stay on top.
        container.view.z = -1f
        (holder.view as ViewGroup).addView(container.view)
        return CustomViewHolder(holder.view, holder.gridView, container)
    }
}
