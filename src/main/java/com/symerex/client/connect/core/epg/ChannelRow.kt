package com.symerex.client.connect.core.epg

import android.animation.ValueAnimator
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

/**
 * One channel's programs laid out along the guide's time axis: each program is as wide as the
 * part of it that falls inside the guide's range.
 */
class ChannelRow(private val contentView: EpgContentView, private val info: ChannelInfo) :
    EpgProgramAdapter<ChannelRow.ProgramViewHolder>(info.programs) {

    /** The running row animation, shared by the guide's rows; cancelled when the guide leaves the window. */
    object RowAnimation {
        @JvmStatic
        var animator: ValueAnimator? = null
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ProgramViewHolder {
        val view = TextView(parent.context)
        view.gravity = Gravity.CENTER_VERTICAL
        view.isFocusable = true
        view.maxLines = 1
        return ProgramViewHolder(view)
    }

    override fun onBindViewHolder(holder: ProgramViewHolder, position: Int) {
        val program = programs[position]
        holder.program = program
        val range = contentView.epgTimeRange
        val start = Math.max(program.data.startTime, range.startTime)
        val end = Math.min(program.data.endTime, range.startTime + range.totalDuration)
        holder.itemView.layoutParams = RecyclerView.LayoutParams(range.toPixels(Math.max(0L, end - start)), ViewGroup.LayoutParams.MATCH_PARENT)
        (holder.itemView as TextView).text = program.data.name
        holder.applyProgressOffset(false)
        holder.itemView.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                contentView.focusedChannelId = info.channelId
                contentView.setFocusedProgram(program, info.channelId)
            }
        }
        // A tap selects the program as focus does (a touch screen gives the cell no focus), then the channel.
        holder.itemView.setOnClickListener {
            contentView.focusedChannelId = info.channelId
            contentView.setFocusedProgram(program, info.channelId)
            contentView.epgController.listener?.onProgramSelected(info.channel)
        }
    }

    class ProgramViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        lateinit var program: EpgSeriesEntry

        /** Marks the program that airs now, so the row shows where the current time falls. */
        fun applyProgressOffset(highlight: Boolean) {
            itemView.isActivated = highlight && program.isOnNow()
        }
    }
}
