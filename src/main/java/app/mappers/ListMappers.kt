package app.mappers

import app.series.SeriesLoader
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.datasources.ContentDataMapper
import com.symerex.client.rest.data.SeriesResponse
import io.reactivex.rxjava3.functions.Function

/**
 * The list steps of the series loads ([SeriesLoader]), chosen by kind.
 * Kind 6: the guide episodes merged with the recorded ones, in airing order (so that of two equal
 * items the earlier stays first).
 * Kind 7: the episodes of a series load in episode order ([SeriesLoader.SHARED_FUNCTIONS]).
 * Kind 8: the series of a series details answer.
 */
class ListMappers(val kind: Int) : Function<Any, List<ContentData>> {

	@Suppress("UNCHECKED_CAST")
	override fun apply(value: Any): List<ContentData> = when (kind) {
		6 -> (value as List<ContentData?>).filterNotNull().sortedBy { it.startTime }
		7 -> (value as List<ContentData>).sortedWith(SeriesLoader.SHARED_FUNCTIONS)
		8 -> (value as SeriesResponse).inventories.orEmpty().filterNotNull().map { ContentDataMapper.fromSeries(it) }
		else -> throw IllegalStateException("No list mapper of kind $kind")
	}
}
