package modules

import android.app.Activity
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.binders.CardBinder
import app.binders.SimpleCardBinder
import com.symerex.client.connect.core.AppManager

/**
 * A RecyclerView adapter over [items], each a [ModuleItem] whose presenter makes and binds its
 * row. Rows of the same presenter class share a view type. The list is read live: whoever changes
 * it calls notifyDataSetChanged.
 */
class ModuleAdapter<T>(val items: List<T>, private val activity: Activity?) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val binder: CardBinder = SimpleCardBinder(AppManager.dependencies.getLocalizedStrings())

    /** One presenter per view type, in the order the types were first seen. */
    private val typePresenters = ArrayList<ItemPresenter>()

    private fun moduleAt(position: Int): ModuleItem<*, *> = items[position] as ModuleItem<*, *>

    override fun getItemCount(): Int = items.size

    override fun getItemViewType(position: Int): Int {
        val presenter = moduleAt(position).presenter
        val type = typePresenters.indexOfFirst { it.javaClass == presenter.javaClass }
        if (type >= 0) return type
        typePresenters.add(presenter)
        return typePresenters.size - 1
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        typePresenters[viewType].onCreateViewHolder(parent)

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val module = moduleAt(position)
        module.presenter.bindViewHolder(module.infoData, holder, activity, binder)
    }

    override fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder) {
        typePresenters[holder.itemViewType].onViewAttached(holder)
    }

    override fun onViewDetachedFromWindow(holder: RecyclerView.ViewHolder) {
        typePresenters[holder.itemViewType].onViewDetached(holder)
    }

    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        typePresenters[holder.itemViewType].onViewRecycled(holder)
    }

    /**
     * The list is being rebuilt: every row is drawn again. The row kinds seen so far are kept: the rows on show (and
     * those RecyclerView holds for reuse) keep their view type, whose presenter detaches and recycles them.
     */
    fun reset() {
        notifyDataSetChanged()
    }

    /** The module list changed: every row is bound again (app.browse.DeferredRunnable kind 3, after adding the movie's module, is its only caller). */
    fun notifyChanged() {
        notifyDataSetChanged()
    }
}
