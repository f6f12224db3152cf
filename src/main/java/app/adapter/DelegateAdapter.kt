/*
 * Forwards every RecyclerView call for creating, binding, attaching and detaching rows to the
 * single delegate, and hands each bind the item at its position, the activity and one shared card
 * binder.
 */
package app.adapter

import android.app.Activity
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.binders.CardBinder
import app.binders.SimpleCardBinder
import com.symerex.client.connect.core.AppManager

/**
 * A RecyclerView adapter over [items] whose rows one [ItemDelegate] makes and binds. The list is
 * read live: whoever changes it calls notifyDataSetChanged.
 */
class DelegateAdapter(
    private val activity: Activity,
    private val delegate: ItemDelegate,
    private val items: List<Any>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Made once per adapter from the localized strings and passed to every bind, so all rows share
     * this binder.
     */
    private val binder: CardBinder = SimpleCardBinder(AppManager.dependencies.getLocalizedStrings())

    override fun getItemCount(): Int = items.size

    /**
     * viewType is ignored, since every row comes from the one delegate.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        delegate.createViewHolder(parent)

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        delegate.bindViewHolder(items[position], holder, activity, binder)
    }

    override fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder) {
        delegate.onViewAttached(holder)
    }

    override fun onViewDetachedFromWindow(holder: RecyclerView.ViewHolder) {
        delegate.onViewDetached(holder)
    }
}
