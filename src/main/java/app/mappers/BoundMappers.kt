package app.mappers

import app.series.SeriesEpisodeFetcher
import com.symerex.client.connect.core.datasources.ContentData
import io.reactivex.rxjava3.functions.Function

/**
 * Maps a loaded item with the load's [query], chosen by kind.
 * Kind 8 (SeriesLoader.loadSeries): the series details are kept on the query and passed on.
 */
class BoundMappers(val query: SeriesEpisodeFetcher.Query, val kind: Int) : Function<ContentData, ContentData> {

	override fun apply(series: ContentData): ContentData = when (kind) {
		8 -> {
			query.series = series
			series
		}
		else -> throw IllegalStateException("No bound mapper of kind $kind")
	}
}
