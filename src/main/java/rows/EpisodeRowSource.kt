package rows

import android.app.Activity
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.binders.CardBinder
import modules.ItemPresenter

/**
 * The header row over a group of episode rows on the phone's series/episode details page (e.g.
 * "Upcoming"): its item is the header's text.
 */
class EpisodeRowSource : ItemPresenter {

    class HeaderViewHolder(val titleView: TextView) : RecyclerView.ViewHolder(titleView)

    override fun getItemViewType(): Int = VIEW_TYPE

    override fun onCreateViewHolder(parent: ViewGroup): RecyclerView.ViewHolder {
        val titleView = TextView(parent.context)
        titleView.layoutParams = RecyclerView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        return HeaderViewHolder(titleView)
    }

    override fun bindViewHolder(item: Any?, holder: RecyclerView.ViewHolder, activity: Activity?, binder: CardBinder?) {
        (holder as HeaderViewHolder).titleView.text = item as String?
    }

    companion object {
        const val VIEW_TYPE = 0x5e
    }
}
