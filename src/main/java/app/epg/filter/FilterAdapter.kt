/*
 * Lists the available EPG filters by display name and marks the selected one. The list and the
 * selection are read from the shared filter settings on every count and bind. onCreateViewHolder
 * creates the typefaces that onBindViewHolder applies, so creation has to come before binding,
 * which RecyclerView ensures. Each row gets a FilterClickListener holding this adapter and the row
 * position, and that listener reads the dispatcher this adapter exposes.
 */
package app.epg.filter

import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.aggregator.TaskDispatcher
import com.symerex.client.connect.core.epg.EpgStateHolder as EpgFilterSettings
import com.symerex.client.connect.core.epg.LiveFilter
import com.symerex.client.connect.core.ui.TextViewEx
import com.symerex.client.connect.core.util.ClientUtils

/**
 * onEpgFilterClickListener is not read here; FilterClickListener reaches it through the adapter to
 * find the target fragment.
 */
class FilterAdapter(val filterSettings: EpgFilterSettings, val onEpgFilterClickListener: TaskDispatcher) : RecyclerView.Adapter<FilterAdapter.FilterViewHolder>() {

    /**
     * Both stay null until the first onCreateViewHolder call.
     */
    var boldTypeface: Typeface? = null
    var regularTypeface: Typeface? = null

    inner class FilterViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val nameView: TextViewEx = itemView.findViewById(2131427942)
        /**
         * Captured from the freshly inflated layout, before any bind changes them, so a recycled
         * row can be put back to the layout's own style.
         */
        val defaultTypeface: Typeface? = nameView.typeface
        val defaultTextColors = nameView.textColors

    }

    override fun getItemCount(): Int {
        return filterSettings.availableFilters.size
    }

    override fun onBindViewHolder(holder: FilterViewHolder, position: Int) {
        val filterList = filterSettings.availableFilters
        // Every element is cast to LiveFilter, so any other element type throws here.
        val filter = filterList[position] as LiveFilter
        val nameView = holder.nameView
        nameView.text = filter.display_name
        val selectedFilter = filterSettings.selectedFilter
        // With no filter selected the layout's own style is restored. The selected one turns bold and
        // recoloured, and the others turn regular.
        if (selectedFilter != null) {
            // Compared with ==, so the match depends on LiveFilter's equals.
            if (selectedFilter == filter) {
                nameView.setTypeface(boldTypeface)
                nameView.setTextColor(ClientUtils.getColorCompat(nameView.context, 2131100852))
            } else {
                nameView.setTypeface(regularTypeface)
                nameView.setTextColor(holder.defaultTextColors)
            }
        } else {
            nameView.setTypeface(holder.defaultTypeface)
            nameView.setTextColor(holder.defaultTextColors)
        }
        // The position is fixed at bind time; a new listener replaces the old one on each bind.
        nameView.setOnClickListener(FilterClickListener(this, position))
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FilterViewHolder {
        // Both typefaces are created on the first view holder and reused for every later one.
        if (boldTypeface == null || regularTypeface == null) {
            boldTypeface = Typeface.create("sans-serif-light", Typeface.BOLD)
            regularTypeface = Typeface.create("sans-serif-light", Typeface.NORMAL)
        }
        // Inflated without attaching, since RecyclerView attaches the row.
        val filterView = LayoutInflater.from(parent.context).inflate(2131624074, parent, false)
        return FilterViewHolder(filterView)
    }
}
