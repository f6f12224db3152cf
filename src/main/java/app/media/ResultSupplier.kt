package app.media

import app.dispatch.DispatchingCallback
import app.series.RecordingSeasonProvider
import app.streamsession.SeasonListMapper
import com.symerex.client.connect.core.recording.RecordingManager
import com.symerex.client.rest.data.Recording
import com.symerex.client.util.StringUtils
import io.reactivex.rxjava3.core.CompletableSource
import io.reactivex.rxjava3.functions.Supplier

/**
 * Deferred work of a [target] on an [argument], chosen by kind.
 * Kind 1 (RecordingSeasonProvider's load, beside DeferredActionSupplier kind 0, which takes the
 * recordings with a shared ref): the series' recordings without a shared ref, mapped with their
 * series data, each put under its season (DispatchingCallback 10) and joined to the seasons
 * (SeasonListMapper 1).
 */
class ResultSupplier(val kind: Int, val target: Any, val argument: Any) : Supplier<CompletableSource> {

	@Suppress("UNCHECKED_CAST")
	override fun get(): CompletableSource = when (kind) {
		1 -> {
			val provider = target as RecordingSeasonProvider
			val plain = (argument as Collection<Recording>).filter { StringUtils.isEmpty(it.shared_ref_id) }
			RecordingManager.fetchEpisodeRecordingsWithSeriesData(plain)
				.flatMapIterable { it }
				.doOnNext(DispatchingCallback(provider, 10) as io.reactivex.rxjava3.functions.Consumer<Any>)
				.toList()
				.map(SeasonListMapper(provider, 1) as io.reactivex.rxjava3.functions.Function<Any, Any>)
				.ignoreElement()
		}
		else -> throw IllegalStateException("No result supplier of kind $kind")
	}
}
