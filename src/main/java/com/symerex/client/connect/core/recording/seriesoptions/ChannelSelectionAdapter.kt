/*
 * Lists one row per channel from the store's allChannels and marks a row as chosen when its id is
 * in the store's selectedChannelIds set. Each bound row gets a SeriesOptionsClickListener of kind
 * 0, which toggles the id in that same set, asks this adapter to rebind the row and then calls
 * onSelectionChanged. On non-mobile devices the whole row takes the clicks and shows the selected
 * state. On mobile the title text is the focusable click target.
 */
package com.symerex.client.connect.core.recording.seriesoptions

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import app.epg.ProfileDataStore
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.featureflags.FeatureFlags
import com.symerex.client.connect.core.ui.AnimatedTextView
import com.symerex.client.rest.data.ChannelData
import app.disk.LocalizedStrings

/**
 * Adapter listing the available channels together with their selection state.
 */
class ChannelSelectionAdapter(
    val model: ProfileDataStore,
    val dictionary: LocalizedStrings,
    val onSelectionChanged: (() -> Unit)?
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    // Selection feedback is shown on the wrapping row instead of the title
    val useRowSelection: Boolean = !AppManager.isMobile()
    /**
     * The list reference is read once, when the adapter is built, and the item count and positions
     * come from it.
     */
    val channels: List<ChannelData> = model.allChannels

    override fun getItemCount(): Int = channels.size

    override fun onBindViewHolder(y: RecyclerView.ViewHolder, i: Int) {
        val holder = y as ChannelViewHolder
        val channel = channels[i]
        // With the channel number flag on, the label is formatted from the name and the number as
        // a string; otherwise it is the name alone.
        val labelVal = if (FeatureFlags.showChannelNumbers) dictionary.format(2132018898, channel.name, channel.channel_number.toString())
        else channel.name

        // Set label and initial common properties
        val nameView = holder.titleText
        nameView.text = labelVal
        val id = channel.id
        // Selection is read from the shared set on every bind, so after a click toggles the id and
        // calls notifyItemChanged, the check icon and row state follow it.
        val selected: Boolean = model.selectedChannelIds.contains(id)
        holder.checkIcon.visibility = if (selected) View.VISIBLE else View.GONE
        nameView.isSelected = false

        val rowView = holder.rowView
        // On the row path the title gives up clicks and selection, so a tap lands on the row and
        // the row carries the selected state.
        if (useRowSelection) {
            nameView.isClickable = false
            nameView.isSelected = false
            nameView.setSelectable(false)
            rowView.isClickable = true
            rowView.isSelected = selected
        }

        nameView.setColorStates(if (AppManager.isMobile()) 2131099896 else 2131099889, 2131099896, 2131099889)
        val holderView = if (!useRowSelection) nameView else rowView
        // The listener goes on whichever view is the click target, the title on mobile and the row
        // otherwise.
        holderView.setOnClickListener(SeriesOptionsClickListener(this, channel, holder, 0))
        // The spoken description appends a selected or unselected string, so screen readers
        // announce the state along with the label.
        nameView.contentDescription = labelVal + " " + dictionary.getString(if (selected) 2132017248 else 2132017270)
    }

    override fun onCreateViewHolder(parent: ViewGroup, i: Int): RecyclerView.ViewHolder {
        val root = LayoutInflater.from(parent.context).inflate(2131624010, parent, false)
        val holder = ChannelViewHolder(root)
        if (!useRowSelection) {
            holder.titleText.isFocusable = true
        }
        return holder
    }

    /**
     * Holds the views of a channel row.
     */
    class ChannelViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val rowView: View = view.findViewById(2131427605)
        val titleText: AnimatedTextView = view.findViewById(2131428712)
        val checkIcon: ImageView = view.findViewById(2131428713)
    }
}
