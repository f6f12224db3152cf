package app.adapter

import android.app.Activity
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.binders.CardBinder

/**
 * Makes and binds the rows of one item type for a [DelegateAdapter].
 */
interface ItemDelegate {
    fun createViewHolder(group: ViewGroup): RecyclerView.ViewHolder

    fun onViewAttached(holder: RecyclerView.ViewHolder)

    fun onViewDetached(holder: RecyclerView.ViewHolder)

    fun bindViewHolder(item: Any, holder: RecyclerView.ViewHolder, activity: Activity, binder: CardBinder)

    fun isFullWidth(): Boolean

    fun getViewType(): Int
}
