package app.media

import android.view.View
import com.facebook.drawee.view.SimpleDraweeView
import app.search.SearchPage
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.datasources.ContentDataMapper
import com.symerex.client.rest.data.SeriesResponse
import com.symerex.client.connect.core.log.AppLogger
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.functions.Function

/**
 * One Function whose behaviour is chosen by kind; [first] and [second] are what its creator hands
 * it.
 * - kind 1 (PlaybackChain.checkParentalControl; the chain and its ParentalControl): the parental
 *   check's answer goes on as it is (true: may play; false: the PIN prompt restarted or redirected
 *   playback, which the next stage, CaseMapper kind 2, acts on).
 * - kind 2 (series details; the OnDemandApi and the series id): the series call's answer as one
 *   search page of the series found (empty when it found none, which the series mapper reports).
 * - kind 3 (MarketingTileLoader; the tile set's config id and its drawee view): a failed marketing
 *   tile request is logged, the drawee view is hidden and the request ends with no tiles.
 */
class ResultMapper<T : Any, R : Any>(val kind: Int, val first: Any?, val second: Any?) : Function<T, R> {
    @Suppress("UNCHECKED_CAST")
    override fun apply(value: T): R = when (kind) {
        1 -> Observable.just(value as Boolean) as R
        2 -> {
            val series = (value as SeriesResponse).inventories.orEmpty().filterNotNull().map { ContentDataMapper.fromSeries(it) }
            Observable.just(SearchPage(series.size, series.toMutableList(), false)) as R
        }
        3 -> {
            val error = value as Throwable
            AppLogger.getInstance().error("MarketingTileLoader", "loading the {} tiles failed: {}", first as String?, error.message)
            (second as SimpleDraweeView).visibility = View.GONE
            Single.just(emptyList<ContentData>()) as R
        }
        else -> throw IllegalStateException("ResultMapper kind $kind has no mapping")
    }
}
