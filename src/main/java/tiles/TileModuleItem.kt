package tiles

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.aggregator.tiles.TileSection
import app.binders.CardBinder
import app.series.EpisodeContent
import app.deeplink2.DeepLinkBuilder
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.mobile.R
import com.symerex.client.connect.mobile.recordings.RecordingCardPresenter
import modules.ItemPresenter
import modules.ModuleCallbacks
import modules.ModuleAdapter
import modules.ModuleItem

/**
 * One section of a phone recordings tab (Recorded, Scheduled) as a row of the tab's module list:
 * the section's title and description when it shows its header, its items as a horizontal row of
 * read-only recording cards (a card opens its recording's page), and, when it shows its footer, a "view all" link that opens the
 * section's intent (its "moduleActivityPath" page, carrying its data source id).
 */
class TileModuleItem(section: TileSection, context: Context) :
    ModuleItem<TileSection, TileModuleItem.SectionPresenter>(section, SectionPresenter(context)) {

    class SectionViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val title: TextView = view.findViewById(R.id.tile_section_title)
        val description: TextView = view.findViewById(R.id.tile_section_description)
        val items: RecyclerView = view.findViewById(R.id.tile_section_items)
        val viewAll: TextView = view.findViewById(R.id.tile_section_view_all)
    }

    /** Makes and binds the section rows; [context] opens the view-all page when no activity is given. */
    class SectionPresenter(private val context: Context) : ItemPresenter {

        override fun getItemViewType(): Int = R.layout.module_tile_section

        override fun onCreateViewHolder(parent: ViewGroup): RecyclerView.ViewHolder {
            val holder = SectionViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.module_tile_section, parent, false))
            holder.items.layoutManager = LinearLayoutManager(parent.context, RecyclerView.HORIZONTAL, false)
            return holder
        }

        override fun bindViewHolder(item: Any, holder: RecyclerView.ViewHolder, activity: Activity?, binder: CardBinder) {
            val section = item as TileSection
            val views = holder as SectionViewHolder
            val header = if (section.showHeader) View.VISIBLE else View.GONE
            views.title.visibility = header
            views.title.text = section.title
            views.description.visibility = if (section.showHeader && !section.description.isNullOrEmpty()) View.VISIBLE else View.GONE
            views.description.text = section.description

            val cards = RecordingCardPresenter(true)
            // A card opens its recording's page by its link: a series' recordings list, a movie recording's details (its page
            // link, /content/ID; the recording flag would give its play link).
            cards.callbacks = ModuleCallbacks { _, data ->
                DeepLinkBuilder.openLink(activity ?: context, DeepLinkBuilder.buildContentDetailsLink(data as ContentData, null, false), null, null)
            }
            val rules = SeriesRuleCardPresenter(cards)
            val modules = section.items.orEmpty().filterNotNull().map { ModuleItem(EpisodeContent(it), if (it.seriesRecording != null) rules else cards) }
            views.items.adapter = ModuleAdapter(modules, activity)

            val intent = section.intent
            if (section.showFooter && intent != null) {
                views.viewAll.visibility = View.VISIBLE
                section.actionText?.let { views.viewAll.text = it }
                views.viewAll.setOnClickListener {
                    DeepLinkBuilder.openLink(activity ?: context, intent.getStringExtra("moduleActivityPath"), null, intent)
                }
            } else {
                views.viewAll.visibility = View.GONE
                views.viewAll.setOnClickListener(null)
            }
        }
    }

    /**
     * A series recording's card (the Scheduled tab's series section lists the account's series recordings): the
     * recording card's views with the series' title; a series recording airs at no time of its own, so the time
     * stays empty. A tap opens its link as the other cards do.
     */
    class SeriesRuleCardPresenter(private val cards: RecordingCardPresenter) : ItemPresenter by cards {
        override fun bindViewHolder(item: Any, holder: RecyclerView.ViewHolder, activity: Activity?, binder: CardBinder) {
            val content = (item as EpisodeContent).episode!!
            val views = holder as RecordingCardPresenter.RecordingCardViewHolder
            views.cardView.visibility = View.GONE
            views.titleView.text = content.seriesTitle ?: content.name
            views.timeView.text = ""
            views.statusView.visibility = View.GONE
            views.warningView.visibility = View.GONE
            views.infoArea.setOnClickListener { cards.callbacks.onAction(2, content) }
        }
    }
}
