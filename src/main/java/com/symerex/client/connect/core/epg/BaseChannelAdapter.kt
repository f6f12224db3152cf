package com.symerex.client.connect.core.epg

import android.annotation.SuppressLint
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import tv.inline.CymeVanView

/**
 * The guide's vertical list: one row per channel, each row a horizontal list of that channel's
 * programs ([ChannelRow]). Subclasses build the row views.
 */
abstract class BaseChannelAdapter : RecyclerView.Adapter<BaseChannelAdapter.ChannelRowViewHolder>() {

    /** The rows shown, in lineup order. */
    var channel: List<ChannelInfo> = emptyList()
        private set

    /** The program adapter of each channel, kept while the channel is listed so rows reuse it. */
    val programs = HashMap<String, ChannelRow>()

    @SuppressLint("NotifyDataSetChanged")
    open fun setChannels(channels: List<ChannelInfo>) {
        channel = ArrayList(channels)
        val ids = channels.map { it.channelId }.toSet()
        programs.keys.retainAll(ids)
        for (info in channels) {
            val row = programs[info.channelId]
            if (row == null) programs[info.channelId] = createRow(info) else row.setPrograms(info.programs)
        }
        notifyDataSetChanged()
    }

    abstract fun createRow(info: ChannelInfo): ChannelRow

    override fun getItemCount(): Int = channel.size

    override fun onBindViewHolder(holder: ChannelRowViewHolder, position: Int) {
        val info = channel[position]
        holder.row = info
        holder.channel = info.channel
        holder.rowView.adapter = programs[info.channelId]
    }

    /** One channel's row: its header and its program list. */
    open class ChannelRowViewHolder(
        itemView: View,
        @JvmField val rowView: RowRecyclerView,
        @JvmField val headerView: View,
        private val host: EpgContentView,
    ) : RecyclerView.ViewHolder(itemView) {
        lateinit var row: ChannelInfo

        /** The bound row's channel (set with [row]); a field for DiffUpdateTask. */
        @JvmField
        var channel: Channel? = null

        /** The row's program list (= rowView); a field for DiffUpdateTask. */
        @JvmField
        val programList: RecyclerView = rowView

        /** The guide's one inline info panel, shown beside the focused program. */
        val infoView: CymeVanView
            get() = host.inlineRenderer.infoView
    }
}
