package app.dispatch

import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.symerex.client.rest.data.Vid

/**
 * The rows of the VID selection screen (VidSelectionActivity): one focusable row per VID with its
 * display name; the row of the VID named [selectedName] is shown selected. A click on a row hands
 * its VID to [listener]'s screen through ClickActionListener kind 0, which stores the choice.
 */
class VidAdapter : RecyclerView.Adapter<VidAdapter.VidViewHolder>() {

    var vids: ArrayList<Vid> = ArrayList()

    /** The selection screen's callback (its target is the VidSelectionActivity). */
    var listener: CallbackDispatcher? = null

    /** The display name of the VID picked earlier; null when none is picked. */
    var selectedName: String? = null

    class VidViewHolder(val nameView: TextView) : RecyclerView.ViewHolder(nameView)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VidViewHolder {
        val row = TextView(parent.context)
        row.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        row.isFocusable = true
        row.isClickable = true
        return VidViewHolder(row)
    }

    override fun onBindViewHolder(holder: VidViewHolder, position: Int) {
        val vid = vids[position]
        holder.nameView.text = vid.display_name
        holder.nameView.isSelected = selectedName != null && selectedName == vid.display_name
        holder.nameView.setOnClickListener(ClickActionListener(0, listener, vid))
    }

    override fun getItemCount(): Int = vids.size
}
