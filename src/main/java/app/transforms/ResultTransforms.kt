package app.transforms

import app.lineup.LineupUtils
import com.symerex.client.connect.core.datasources.ContentData
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.core.SingleSource
import io.reactivex.rxjava3.functions.Function

/**
 * The last step of a load, chosen by kind.
 * Kind 8 (SeriesLoader.loadSeries): the episodes whose provider is inactive for the user are
 * left out (an episode without a provider stays).
 */
class ResultTransforms(val kind: Int) : Function<Any, SingleSource<List<ContentData>>> {

	@Suppress("UNCHECKED_CAST")
	override fun apply(value: Any): SingleSource<List<ContentData>> = when (kind) {
		8 -> Single.fromCallable {
			(value as List<ContentData>).filter { it.providerId.isNullOrEmpty() || !LineupUtils.isInactiveProvider(it.providerId) }
		}
		else -> throw IllegalStateException("No result transform of kind $kind")
	}
}
