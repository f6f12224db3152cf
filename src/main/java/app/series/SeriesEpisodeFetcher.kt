package app.series

import com.symerex.client.connect.core.datasources.ContentData
import io.reactivex.rxjava3.core.Single

/**
 * One load of a series screen ([SeriesLoader.loadSeries]): the [query] names the series, the
 * [scheduleLoader] brings its episodes (guide episodes and recordings), and [series] holds the
 * series details once they came in. A refresh asks for each episode's extended details too.
 */
class SeriesEpisodeFetcher(seriesId: String, userRegions: String, refresh: Boolean) {

	/** What is loaded: the series, for the user's regions; [series] is its loaded details. */
	class Query(val seriesId: String, val userRegions: String, val refresh: Boolean) {
		var series: ContentData? = null
	}

	/** The series' episodes from the guide merged with its recordings. */
	class ScheduleLoader(private val query: Query) {
		@Suppress("UNCHECKED_CAST")
		fun load(): Single<List<ContentData>> =
			SeriesLoader.loadSeriesEpisodes(query.seriesId, query.userRegions, true, query.refresh).map { it as List<ContentData> }
	}

	val query = Query(seriesId, userRegions, refresh)

	val scheduleLoader = ScheduleLoader(query)

	/** The series details of this load, set when they are zipped with the episodes. */
	var series: ContentData? = null
}
