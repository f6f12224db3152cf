package tracks

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.symerex.client.connect.tv.settings.parental.KeyFocusChangeListener

/**
 * The rows of a TV track list (audio or subtitle tracks, one label a row); the row in focus is
 * drawn activated through KeyFocusChangeListener's track kind, that arm being its only user.
 */
class TrackAdapter(val labels: List<String>) : RecyclerView.Adapter<TrackAdapter.TrackViewHolder>() {

    class TrackViewHolder(val trackView: TextView) : RecyclerView.ViewHolder(trackView)

    override fun getItemCount(): Int = labels.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TrackViewHolder {
        val row = TextView(parent.context)
        row.isFocusable = true
        return TrackViewHolder(row)
    }

    override fun onBindViewHolder(holder: TrackViewHolder, position: Int) {
        holder.trackView.text = labels[position]
        holder.trackView.onFocusChangeListener = KeyFocusChangeListener(holder, 1)
    }
}
