/*
 * Binds each filter entry of a list to a row label, styling the row bold in the accent colour when
 * it is the active filter and wiring a click listener to it. When filterType is "Genre" the active
 * check and the listener type both differ from every other filter type. The bold and regular
 * typefaces are created once and shared by every row this adapter binds.
 */
package app.ui.recording

import android.graphics.Typeface
import android.view.View
import android.view.ViewGroup
import android.view.LayoutInflater
import androidx.recyclerview.widget.RecyclerView
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.ui.TextViewEx
import com.symerex.client.connect.core.util.ClientUtils
import com.symerex.client.connect.mobile.R
import app.dispatch.ClickActionListener
import filter.Filter
import filter.FilterModel
import app.nav.ClickHandler

internal class FilterAdapter(
    val filterType: String,
    val items: ArrayList<Filter>,
    val filterModel: FilterModel
) : RecyclerView.Adapter<FilterAdapter.FilterViewHolder>() {

    class FilterViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val label: TextViewEx = view.findViewById(R.id.text)
        /**
         * Captured from the inflated layout before any binding changes it, so recycled rows that
         * were once active can have their original colours restored.
         */
        val defaultTextColors = label.textColors
    }

    /**
     * Translates each item's dictionaryKey into the text shown on its row.
     */
    val clientDictionary = AppManager.dependencies.localizedStrings
    /**
     * Both typefaces stay null until the first onCreateViewHolder call, which always runs before
     * any bind.
     */
    var regularTypeface: Typeface? = null
    var boldTypeface: Typeface? = null

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: FilterViewHolder, position: Int) {
        val item = items[position]
        val text = clientDictionary.lookupString(item.dictionaryKey)
        val tv = holder.label
        tv.text = text

        val isActive: Boolean
        if (filterType == "Genre") {
            isActive = filterModel.isActiveGenre(item)
            tv.setOnClickListener(ClickHandler(6, this, item))
        } else {
            // A rating is active only when its key equals the active rating's key; with no active
            // rating this compares against null, so non-null keys are not active.
            isActive = item.dictionaryKey == filterModel.activeRating?.dictionaryKey
            tv.setOnClickListener(ClickActionListener(9, this, item))
        }
        // Active items get bold text in the accent color; other items get the regular
        // typeface and the layout's default text color.
        if (isActive) {
            tv.typeface = boldTypeface
            tv.setTextColor(ClientUtils.getColorCompat(tv.context, R.color.accent_color))
        } else {
            tv.typeface = regularTypeface
            tv.setTextColor(holder.defaultTextColors)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FilterViewHolder {
        // Created once and reused across all rows.
        if (boldTypeface == null || regularTypeface == null) {
            boldTypeface = Typeface.create("sans-serif-light", Typeface.BOLD)
            regularTypeface = Typeface.create("sans-serif-light", Typeface.NORMAL)
        }
        val inflate = LayoutInflater.from(parent.context).inflate(R.layout.filter_item, parent, false)
        return FilterViewHolder(inflate)
    }
}
