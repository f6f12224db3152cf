/*
 * onCreate shows a RecyclerView backed by ItemAdapter, whose selected index starts at the
 * constructor's selected and is the only state the rows are drawn from. A click changes that index
 * before the listener hears of it and before the posted refresh redraws the rows.
 */
package app.lists

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ui.DispatchRunnable
import app.ui.util.BaseDialog
import com.symerex.client.connect.mobile.R

/**
 * A dialog listing [options] (item_option rows, the picked one checked). Picking a row checks it, tells [listener]
 * its position and refreshes the rows on the next main-thread turn (app.ui.DispatchRunnable kind 26), as the
 * audio track dialog does with its tracks.
 */
class ListDialog(
    context: Context,
    val options: List<String>,
    selected: Int,
    val listener: (Int) -> Unit
) : BaseDialog(context) {

    /**
     * The adapter is built with the dialog, so its selection exists before onCreate attaches it.
     */
    val adapter = ItemAdapter(options, selected)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val list = RecyclerView(context)
        list.layoutManager = LinearLayoutManager(context)
        list.adapter = adapter
        setContentView(list)
    }

    inner class ItemAdapter(val items: List<String>, var selected: Int) : RecyclerView.Adapter<OptionViewHolder>() {

        override fun getItemCount(): Int = items.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OptionViewHolder =
            OptionViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_option, parent, false))

        override fun onBindViewHolder(holder: OptionViewHolder, position: Int) {
            holder.button.text = items[position]
            // A selected index outside the list, such as -1, leaves every row unchecked.
            val isSelected = position == selected
            holder.button.isSelected = isSelected
            // INVISIBLE rather than GONE keeps the check mark's space, so the labels of checked
            // and unchecked rows line up.
            holder.checkMark.visibility = if (isSelected) View.VISIBLE else View.INVISIBLE
            holder.button.setOnClickListener {
                // The new index is stored first so the later refresh redraws this row checked;
                // until then the previous row still shows its check.
                selected = position
                listener(position)
                Handler(Looper.getMainLooper()).post(DispatchRunnable(this, 26))
            }
        }
    }

    class OptionViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val button: Button = itemView.findViewById(R.id.button)
        val checkMark: ImageView = itemView.findViewById(R.id.icon)
    }
}
