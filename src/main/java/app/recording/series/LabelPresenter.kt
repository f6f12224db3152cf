/*
 * Renders label rows for a leanback list. createRowViewHolder inflates the row and sets its start
 * padding. onBindRowViewHolder then writes the label text, weight and check mark into the views
 * that LabelViewHolder looked up once.
 */
package app.recording.series

import android.content.Context
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.leanback.widget.RowPresenter
import app.tv.filter.LabelItem

class LabelPresenter : RowPresenter() {

    override fun createRowViewHolder(parent: ViewGroup): RowPresenter.ViewHolder {
        val inflater = parent.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val v = inflater.inflate(R.layout.label_list_item, parent, false)

        // Only the left padding changes to the list padding dimension, truncated to whole pixels;
        // top, right and bottom keep the inflated layout's values.
        val paddingStart = (v.resources.getDimension(R.dimen.recording_liststyle_padding_fulllist)).toInt()
        v.setPadding(paddingStart, v.paddingTop, v.paddingRight, v.paddingBottom)

        // Create a new view...
        return LabelViewHolder(v)
    }

    override fun onBindRowViewHolder(viewHolder: RowPresenter.ViewHolder, item: Any?) {

        // An item or holder of any other type leaves the row exactly as the previous bind left it.
        if (item is LabelItem && viewHolder is LabelViewHolder) {
            val holder = viewHolder

            val labelItem = item as LabelItem
            holder.titleText.text = labelItem.text

            // Both branches set the style because the holder is reused. Bold keeps the current
            // typeface and adds weight, while the normal case returns to the default typeface.
            if (labelItem.bold) {
                holder.titleText.setTypeface(holder.titleText.typeface, Typeface.BOLD)
            } else {
                holder.titleText.setTypeface(null, Typeface.NORMAL)
            }

            // GONE frees the icon's space in the row when the label is unchecked, rather than
            // leaving a blank gap.
            if (labelItem.checked) {
                holder.checkIcon.visibility = View.VISIBLE
            } else holder.checkIcon.visibility = View.GONE

        }
    }

    class LabelViewHolder(v: View) : RowPresenter.ViewHolder(v) {
        val titleText: TextView = v.findViewById(R.id.label_text)
        val checkIcon: ImageView = v.findViewById(R.id.label_check)

    }
}
