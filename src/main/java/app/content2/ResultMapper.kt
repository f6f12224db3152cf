/*
 * RxJava mapping function whose type selects one of eight conversions, with target cast to the
 * object each case needs. Cases 0 to 2 turn a check result, an alert render error or a channel
 * lookup into a Completable. Cases 3 to 5 flatten a search or vending result into an Observable of
 * its items, updating paging or loading state on the source. Case 6 and the default recover from
 * an error, by loading a recording's first program or local playback instructions.
 */
package app.content2

import app.content3.ResponseMapper
import app.drm.PlaybackCheck
import app.player2.ContentProgress
import app.playback5.PlaybackHelper
import app.search.SearchPage
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.datasources.ContentDataMapper
import com.symerex.client.connect.core.datasources.ContentDataSource
import com.symerex.client.connect.core.datasources.SearchDataSource
import com.symerex.client.connect.core.datasources.SearchRequestDataSource
import com.symerex.client.connect.core.datasources.VendingContentDataSource
import com.symerex.client.connect.core.epg.Channel
import com.symerex.client.connect.core.epg.fromChannel
import com.symerex.client.connect.core.log.AppLogger
import com.symerex.client.connect.core.media.authorization.PlaybackException
import com.symerex.client.connect.core.ott.OTTDeeplinkHandler
import com.symerex.client.connect.core.recording.FirstProgramMapper
import com.symerex.client.connect.core.recording.RecordingCallable
import com.symerex.client.connect.core.util.Result2
import com.symerex.client.util.StringUtils as CollectionUtils
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.core.Completable as Completable2
import io.reactivex.rxjava3.core.Observable as Observable2
import io.reactivex.rxjava3.functions.Function
import io.reactivex.rxjava3.schedulers.Schedulers
import app.alerts.StatsListener as TvAlertListener

class ResultMapper(val target: Any?, val type: Int) : Function<Any, Any> {

    override fun apply(o: Any): Any {
        val p: Any? = target
        return when (type) {
            // A passed check maps to Completable2.complete(). A failed one becomes an error carrying the check's
            // type.
            0 -> if (o as Boolean) Completable2.complete() else Completable2.error(PlaybackException((p as PlaybackCheck).type))
            1 -> {
                val e = o as Throwable
                val listener = p as TvAlertListener
                // Type 1 logs the render failure, then completes without error through Completable2.complete().
                AppLogger.getInstance().error("TVEASAlertListener", "Could not render alert: {}", e)
                // Forget the last alert id so it can be shown again
                val editor = listener.preferences.editor
                editor.putString("last_ean_alert_id", "")
                editor.apply()
                Completable2.complete()
            }
            2 -> {
                val result = o as Result2<*>
                val helper = p as PlaybackHelper
                val completable: Completable2
                // A failed channel lookup completes quietly through Completable2.complete(), so no playback is
                // started.
                if (result is Result2.Failure) {
                    completable = Completable2.complete()
                } else {
                    // A non-failure result is cast to Success holding a Channel, which is
                    // converted to content data and wrapped in ContentProgress for prepareStart.
                    val channel = (result as Result2.Success<*>).value as Channel
                    completable = helper.prepareStart(ContentProgress(ContentDataMapper.fromChannel(channel)))
                }
                completable
            }
            3 -> {
                val page = o as SearchPage
                val source: ContentDataSource<*> = p as SearchDataSource
                // The next-page cursor is stored on the source as a side effect of mapping each
                // page, before any item is emitted.
                source.nextPage = page.nextPage
                val items = page.items as List<ContentData>
                // A page with no items maps to an empty Observable that completes without
                // emitting.
                if (CollectionUtils.isNotEmpty(items)) Observable2.fromIterable(items) else Observable2.empty<ContentData>()
            }
            4 -> {
                // The source's loading flag is cleared before the items are emitted one by one.
                val collection = o as Collection<Any>
                (p as VendingContentDataSource).loading = false
                Observable2.fromIterable(collection)
            }
            5 -> {
                val page = o as SearchPage
                val source: ContentDataSource<*> = p as SearchRequestDataSource
                // This source tracks a hasMore flag instead of a page cursor, and its items are
                // emitted without an emptiness check.
                source.hasMore = page.hasMore
                Observable2.fromIterable(page.items)
            }
            6 -> {
                // The error value itself is not used; only the program id held as target drives
                // the recovery.
                o as Throwable
                val programId = p as String
                val callable = RecordingCallable(programId, 1)
                // The recording lookup runs on the io scheduler, and its result passes through
                // FirstProgramMapper and then ResponseMapper of kind 19.
                Single.fromCallable(callable).map(FirstProgramMapper).subscribeOn(Schedulers.io())
                        .map(ResponseMapper(19))
            }
            else -> {
                // The error message is logged, and the value returned by loadPlaybackInstructions
                // becomes the mapped result.
                val e = o as Throwable
                AppLogger.getInstance().error("OTTDeeplinkHandler",
                        "Using local instruction, due to error received while loading playback instructions " + e.message)
                (p as OTTDeeplinkHandler).loadPlaybackInstructions()
            }
        }
    }
}
