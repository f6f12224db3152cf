package app.combiners

import app.series.SeriesEpisodeFetcher
import com.symerex.client.connect.core.datasources.ContentData
import io.reactivex.rxjava3.functions.BiFunction

/**
 * Joins two loads of a [fetcher], chosen by kind.
 * Kind 15 (SeriesLoader.loadSeries): the series details with its episodes: the fetcher keeps the
 * series, and an episode that came without series data takes the series' (its name, media and
 * images for the episode's card).
 */
class ZipCombiners(val fetcher: SeriesEpisodeFetcher, val kind: Int) : BiFunction<ContentData, List<ContentData>, List<ContentData>> {

	override fun apply(series: ContentData, episodes: List<ContentData>): List<ContentData> = when (kind) {
		15 -> {
			fetcher.series = series
			for (episode in episodes) {
				if (episode.series == null) {
					episode.series = series.series
				}
			}
			episodes
		}
		else -> throw IllegalStateException("No zip combiner of kind $kind")
	}
}
