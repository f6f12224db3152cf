package modules

import android.app.Activity
import app.series.EpisodeContent

/**
 * The episodes of one row of the tablet's series/episode details page: each episode is a card
 * bound by [presenter], listed by [adapter].
 */
class EpisodeListLoader(activity: Activity, val presenter: ItemPresenter, val episodes: List<EpisodeContent>) {

    val items: ArrayList<ModuleItem<EpisodeContent, ItemPresenter>> =
            episodes.mapTo(ArrayList()) { ModuleItem(it, presenter) }

    val adapter: ModuleAdapter<ModuleItem<EpisodeContent, ItemPresenter>> = ModuleAdapter(items, activity)
}
