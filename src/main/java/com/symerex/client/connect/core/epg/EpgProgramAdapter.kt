package com.symerex.client.connect.core.epg

import android.annotation.SuppressLint
import androidx.recyclerview.widget.RecyclerView

/**
 * The programs of one guide row in airing order. The list is the channel's own, so the guide's
 * diff task changes it in place and then tells the adapter which range moved.
 */
abstract class EpgProgramAdapter<VH : RecyclerView.ViewHolder>(programs: List<EpgSeriesEntry>) : RecyclerView.Adapter<VH>() {

    var programs: List<EpgSeriesEntry> = programs
        private set

    @SuppressLint("NotifyDataSetChanged")
    fun setPrograms(newPrograms: List<EpgSeriesEntry>) {
        programs = newPrograms
        notifyDataSetChanged()
    }

    /** Redraws [count] programs from [start], e.g. when the current minute moves on. */
    fun refreshRange(start: Int, count: Int) {
        notifyItemRangeChanged(start, count)
    }

    override fun getItemCount(): Int = programs.size
}
