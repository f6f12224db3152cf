package com.symerex.client.connect.core.epg

import android.view.Gravity
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import layout.ProgramRowLayoutManager

/**
 * Builds the guide's row views: the channel header (number and name) at the icon width, then the
 * channel's horizontal program list.
 */
abstract class ChannelListAdapter(contentView: EpgContentView) : EpgChannelAdapter(contentView) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ChannelRowViewHolder {
        val context = parent.context
        val rowLayout = LinearLayout(context)
        rowLayout.orientation = LinearLayout.HORIZONTAL
        rowLayout.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, contentView.rowHeight)
        val header = TextView(context)
        header.gravity = Gravity.CENTER_VERTICAL
        header.isFocusable = contentView.headerFocusable
        val iconWidth = context.resources.getDimensionPixelSize(com.symerex.client.connect.core.R.dimen.epg_item_icon_width)
        rowLayout.addView(header, LinearLayout.LayoutParams(iconWidth, ViewGroup.LayoutParams.MATCH_PARENT))
        val programs = RowRecyclerView(context, null)
        programs.layoutConfig = contentView.epgTimeRange
        programs.layoutManager = ProgramRowLayoutManager(context)
        rowLayout.addView(programs, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f))
        return ChannelViewHolder(rowLayout, programs, header, contentView)
    }

    override fun onBindViewHolder(holder: ChannelRowViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        val info = holder.row
        (holder.headerView as TextView).text = "${info.channelNumber}  ${info.title}"
        holder.rowView.scrollToTime(contentView.epgTimeRange.currentTime)
    }

    class ChannelViewHolder(
        itemView: ViewGroup,
        rowView: RowRecyclerView,
        headerView: TextView,
        host: EpgContentView,
    ) : ChannelRowViewHolder(itemView, rowView, headerView, host) {
        val programsRow: RowRecyclerView
            get() = rowView
    }
}
