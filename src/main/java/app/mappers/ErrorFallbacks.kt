package app.mappers

import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.log.AppLogger
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.ObservableSource
import io.reactivex.rxjava3.functions.Function

/**
 * What a failed load goes on with, chosen by kind.
 * Kind 4 (SeriesLoader.loadSeriesEpisodes): a failed guide episode search is logged and gives no
 * episodes, so the series' recordings still come through.
 */
class ErrorFallbacks(val kind: Int) : Function<Throwable, ObservableSource<ContentData>> {

	override fun apply(error: Throwable): ObservableSource<ContentData> = when (kind) {
		4 -> {
			AppLogger.getInstance().error("SeriesLoader", "Series episodes search failed: ${error.message}")
			Observable.empty()
		}
		else -> throw IllegalStateException("No error fallback of kind $kind")
	}
}
