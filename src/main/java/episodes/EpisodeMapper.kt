package episodes

import app.seasons.SeasonItem
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.datasources.ContentUtils
import io.reactivex.rxjava3.functions.Function

/**
 * Maps grouped episodes to what a series screen shows, by kind. Kind 5 (app.content3.ContentMapper
 * kind 7, its only user): the seasons of a season-number -> episodes map (grouping.EpisodeGrouper
 * kind 1) as season picker entries with their episode counts; the season selected is the one of
 * the latest of [episodes] to have started, else of the first episode.
 */
class EpisodeMapper(private val episodes: List<ContentData>, private val kind: Int) : Function<Any, Any> {

    @Suppress("UNCHECKED_CAST")
    override fun apply(value: Any): Any = when (kind) {
        5 -> {
            val seasons = value as Map<String, List<ContentData>>
            val current = episodes.lastOrNull { it.isPastOrNow } ?: episodes.firstOrNull()
            val currentSeason = ContentUtils.getSeasonNumber(current)
            seasons.map { (season, list) -> SeasonItem(season, list.size, season == currentSeason) }
        }
        else -> throw IllegalStateException("No episode mapper of kind $kind")
    }
}
