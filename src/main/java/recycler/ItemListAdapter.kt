package recycler

import android.app.Activity
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.binders.CardBinder
import app.binders.ItemBinder
import app.binders.SimpleCardBinder
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.rest.retry.RetryPolicyRegistry

/**
 * A RecyclerView adapter over a list of mixed items (e.g. the EPG filter list's window titles and
 * program cards). Each item's row is made and bound by the [ItemBinder] that [registry] holds for
 * the item's class, or for its nearest superclass that has one; an item no binder is registered
 * for is a caller's error. Rows of the same binder share a view type. The list is read live:
 * whoever changes it notifies the adapter.
 */
class ItemListAdapter(
    val items: List<Any>,
    private val activity: Activity?,
    private val registry: RetryPolicyRegistry,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val host: CardBinder = SimpleCardBinder(AppManager.dependencies.getLocalizedStrings())

    /** One binder per view type, in the order the types were first seen. */
    private val typeBinders = ArrayList<ItemBinder>()

    fun binderFor(item: Any): ItemBinder {
        var type: Class<*>? = item.javaClass
        while (type != null) {
            val binder = registry.binders[type]
            if (binder != null) {
                return binder as ItemBinder
            }
            type = type.superclass
        }
        throw IllegalArgumentException("No binder registered for ${item.javaClass}")
    }

    override fun getItemCount(): Int = items.size

    override fun getItemViewType(position: Int): Int {
        val binder = binderFor(items[position])
        val type = typeBinders.indexOf(binder)
        if (type >= 0) return type
        typeBinders.add(binder)
        return typeBinders.size - 1
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        typeBinders[viewType].createViewHolder(parent)

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        typeBinders[holder.itemViewType].bind(items[position], holder, activity, host)
    }

    override fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder) {
        typeBinders[holder.itemViewType].onViewAttached(holder)
    }

    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        typeBinders[holder.itemViewType].onViewRecycled(holder)
    }
}
