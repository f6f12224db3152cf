/*
 * An RxJava Supplier whose get() chooses by type code the task to build for its parent: loading
 * movie content, listing episodes, loading a series' recordings, reading recording storage usage,
 * creating a series recording, reading an int holder or fetching content details. The result is
 * typed Any, so callers have to cast it to the kind their code expects. Parent has to match the
 * type code, or get() throws ClassCastException. Passed to a defer operator, the work runs at each
 * subscription rather than at construction.
 */
package app.moviedetails2

import app.content.ContentPresenter
import app.media.ResultSupplier
import app.series.DeferredActionSupplier
import app.series.MobiMediaSession
import app.series.RecordingAwareEpisodeSource
import app.series.RecordingSeasonProvider
import app.stats.DispatchRunnable
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.log.AppLogger
import com.symerex.client.connect.core.media.MediaPlaybackHelper
import com.symerex.client.connect.core.recording.ManageRecordingsViewModel
import com.symerex.client.connect.core.recording.RecordingManager
import com.symerex.client.connect.core.recording.RecordingUtils
import com.symerex.client.connect.core.recording.SimplifiedSeriesRecording
import com.symerex.client.rest.data.CreateSeriesRecording
import com.symerex.client.connect.core.util.ClientUtils
import com.symerex.client.util.StringUtils
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.functions.Supplier
import kotlin.jvm.internal.Ref

class TaskSupplier(val parent: Any, val type: Int) : Supplier<Any> {
    override fun get(): Any {
        // Codes 0 to 5 each have a branch; any other value falls to the content-fetch branch at
        // the end.
        when(type){
            0 -> {
                val presenter = (parent as MovieDetailsHolder).presenter

                val title = MobiMediaSession().loadContent(presenter.movie2)
                return title

            }

            1 -> {
                val episodes = MediaPlaybackHelper.getContentList((parent as RecordingAwareEpisodeSource).content, false)

                // The episode list is read when get() runs and emitted one element at a time.
                return Observable.fromIterable(episodes)
            }

            2 -> {
                val holder = parent as RecordingSeasonProvider
                AppLogger.logger().log("m", "Loading Recordings for Series...")

                // Seasons and episode map are replaced before loading, so a reload does not mix
                // old entries with new ones.
                holder.seasons = ArrayList<Any?>()
                holder.episodesBySeason = HashMap<Any?, Any?>()

                val seriesRecordings = RecordingUtils.getActiveRecordingsForSeries(holder.seriesId)
                // No recordings means the returned Completable completes at once and neither
                // loader runs.
                return if (StringUtils.isEmpty(seriesRecordings)) {
                    AppLogger.logger().log("m", "No Recordings for Series.")
                    Completable.complete()
                } else {
                    AppLogger.logger().log("m", "Recordings found: " + seriesRecordings.size)
                    // Both deferred loads are subscribed together; the merge completes only after
                    // both complete, and an error from either ends it.
                    Completable.mergeArray(
                        Completable.defer(ResultSupplier(1, holder, seriesRecordings)),
                        Completable.defer(
                            DeferredActionSupplier(0, holder, seriesRecordings) as io.reactivex.rxjava3.functions.Supplier<io.reactivex.rxjava3.core.CompletableSource>
                        )
                    )
                        .doOnComplete { DispatchRunnable(holder, 7).run() }

                }
            }

            3 -> {
                val viewModel = parent as ManageRecordingsViewModel
                // The usage summary is read when get() runs, not at subscription, and a null
                // summary throws NullPointerException.
                return Single.just(RecordingManager.recordingStorage.getUsageSummary()!!)
            }


            4 -> {
               val recordingsCreate = parent as SimplifiedSeriesRecording
               AppLogger.logger().log(RecordingManager.TAG, "Create Series Recording: $recordingsCreate")
               val channels = RecordingManager.toChannelInfos(recordingsCreate)
               val deviceId = ClientUtils.getDeviceId(AppManager.getAppContext())
               val recording = CreateSeriesRecording(
                   recordingsCreate.seriesId,
                   RecordingManager.sourceTypes,
                   channels,
                   deviceId
               )
               val api = RecordingManager.api
               // singleOrError yields the one response and errors if the call emits nothing or
               // more than one item.
               return api.service.createSeriesRecordings(
                   api.authManager.bearerToken,
                   api.profileManager.activeProfileId,
                   recording
               ).singleOrError()

            }


            5 -> {
                val currentPage = parent as Ref.IntRef

                // Returns the holder's value at the time of the call, boxed as Any; later changes
                // to the holder are not seen.
                return currentPage.element
            }

            else -> {
                val movieDetailsPresenter = parent as ContentPresenter

                val contentData: ContentData = movieDetailsPresenter.details.contentInfo.content
                // firstElement turns the fetch into a Maybe that takes the first emission and is
                // empty if none comes.
                return movieDetailsPresenter.details.repository.fetchContent(contentData).firstElement()
            }
        }
    }
}
