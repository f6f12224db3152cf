package app.series

import com.symerex.client.connect.core.datasources.ContentData
import io.reactivex.rxjava3.functions.Function

/**
 * Narrows an episode list, chosen by kind.
 * Kind 1 (SeriesLoader.loadSeriesEpisodes): keeps the episodes of [seriesId] (a recording of
 * another series, or an item without a series, is dropped).
 */
class EpisodeListFilter(val seriesId: String, val kind: Int) : Function<List<ContentData>, List<ContentData>> {

	override fun apply(episodes: List<ContentData>): List<ContentData> = when (kind) {
		1 -> episodes.filter { it.seriesId == seriesId }
		else -> throw IllegalStateException("No episode list filter of kind $kind")
	}
}
