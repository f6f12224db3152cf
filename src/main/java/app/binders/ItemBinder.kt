package app.binders

import android.app.Activity
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

/**
 * Makes and binds the rows of one kind of item in a list whose adapter picks the binder by the
 * item's class (the EPG filter list has one for content cards and one for text labels).
 */
interface ItemBinder {

    /** The adapter's view type for this binder's rows. */
    val viewType: Int

    fun createViewHolder(parent: ViewGroup?): RecyclerView.ViewHolder

    /** Shows [data] in [holder], a holder made by [createViewHolder]. */
    fun bind(data: Any?, holder: RecyclerView.ViewHolder?, activity: Activity?, host: CardBinder?)

    fun hasStableId(): Boolean

    fun onViewAttached(holder: RecyclerView.ViewHolder?)

    fun onViewRecycled(holder: RecyclerView.ViewHolder?)
}
