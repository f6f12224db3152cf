/*
 * Binds plain string items into a single-label row. createViewHolder inflates the layout and wraps
 * it in TextViewHolder, which bind then casts back to.
 */
package app.epg.filter

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.binders.ItemBinder
import app.binders.CardBinder as BindingHost

class TextFilterBinder : ItemBinder {

    /**
     * Nested rather than inner, so the holder keeps no reference to the binder.
     */
    class TextViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val label: TextView = itemView.findViewById(2131428695)

    }

    /**
     * data must be a String and holder a TextViewHolder; a null or any other type makes the casts
     * throw.
     */
    override fun bind(data: Any?, holder: RecyclerView.ViewHolder?, activity: Activity?, host: BindingHost?) {
        (holder as TextViewHolder).label.setText(data as String)
    }

    override fun createViewHolder(parent: ViewGroup?): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent?.context).inflate(2131624115, parent, false)
        return TextViewHolder(view)
    }

    override val `viewType`: Int
        get() = throw NullPointerException()

    /**
     * No stable ids; attaching and recycling need no work, so both hooks are empty.
     */
    override fun hasStableId(): Boolean {
        return false
    }

    override fun onViewAttached(holder: RecyclerView.ViewHolder?) {}
    override fun onViewRecycled(holder: RecyclerView.ViewHolder?) {}
}
