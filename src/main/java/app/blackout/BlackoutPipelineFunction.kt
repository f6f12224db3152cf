/*
 * Implements one RxJava Function whose step is picked by the integer source given at construction,
 * casting owner and the input to whatever each step needs. The steps log a blackout polling error,
 * pass ad events to a consumer, and flatten recording and search pages into single items while
 * updating the data source's hasMore flag. Others build the region channel pipeline for the EPG,
 * save a backup JSON response, or zip two ad Singles. Any other source value treats owner as an
 * item-delay function and re-emits the input once the returned source signals. Casts are
 * unchecked, so a mismatched owner or input fails with ClassCastException.
 */
package app.blackout

import app.ads.AdSubscribeAction
import app.binders.TaggedDispatcher
import io.reactivex.rxjava3.core.Observable as Observable2
import app.events.dispatch.DispatchAdapter
import io.reactivex.rxjava3.functions.Consumer as Consumer2
import io.reactivex.rxjava3.functions.Function as Function2
import app.performance.PerformanceTask
import app.scheduler.WorkSchedulers as Schedulers2
import app.search.SearchPage
import app.search2.SearchRepository.SearchPagingFactory as SearchRepository
import app.streams.StreamSessionErrorMapper
import com.google.gson.JsonObject
import com.symerex.client.connect.core.datasources.BaseRecordingDataSource
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.datasources.DispatchingMapper
import com.symerex.client.connect.core.datasources.ContentDataSource
import com.symerex.client.connect.core.epg.ChannelDataUpdater
import com.symerex.client.connect.core.epg.ChannelListFetchTask
import com.symerex.client.connect.core.epg.ChannelsByRegionSupplier
import com.symerex.client.connect.core.epg.EpgChannelManager
import com.symerex.client.connect.core.epg.RegionChannelFetch
import com.symerex.client.connect.core.epg.RegionChannelMapper
import com.symerex.client.connect.core.epg.RegionCompleteHook
import com.symerex.client.connect.core.epg.RegionErrorHandler
import com.symerex.client.connect.core.epg.RegionSubscribeHook
import com.symerex.client.connect.core.log.AppLogger
import com.symerex.client.connect.core.pcd.PCDUtilsHolder
import com.symerex.client.connect.core.recording.RecordingManager
import com.symerex.client.connect.core.util.CallbackAdapter
import com.symerex.client.connect.tv.hpt.ui.AdDataEvent
import com.symerex.client.connect.tv.hpt.ui.CtaUiModel
import com.symerex.client.connect.tv.hpt.util.AdBatchTracker
import com.symerex.client.rest.data.Recording
import com.symerex.client.util.StringUtils
import java.util.HashMap
import java.util.Objects
import io.reactivex.rxjava3.internal.functions.Functions
import io.reactivex.rxjava3.core.ObservableSource
import io.reactivex.rxjava3.internal.operators.single.SingleCreate
import io.reactivex.rxjava3.internal.operators.single.SingleMap
import io.reactivex.rxjava3.internal.operators.single.SingleDoOnSuccess
import io.reactivex.rxjava3.internal.operators.single.SingleNever
import io.reactivex.rxjava3.internal.operators.single.SingleOnErrorReturn

/**
 * Function shared by several reactive pipelines; [source] selects the step.
 */
class BlackoutPipelineFunction(val owner: Any, val source: Int) : Function2<Any, Any> {

    /**
     * Each branch returns its own result, so the item-delay fallback at the end runs only for
     * source values without a branch.
     */
    @Throws(Exception::class)
    override fun apply(o: Any): Any {
        when (source) {
            0 -> {
                // For source 0 the input is the error raised while polling the blackout timeline;
                // the owner is read only to put the channel into the log text.
                val throwable = o as Throwable
                val channel = (owner as BlackoutRangeChecker).channel
                BlackoutRangeChecker.log("Error fetching blackout timeline during polling for channel " + channel.name + " - " + channel.id + ": " + throwable)
                // Polling errors are logged with the channel name and id, then replaced by SingleNever.INSTANCE
                // instead of being passed on.
                return SingleNever.INSTANCE
            }

            1 -> {
                val input = o as AdDataEvent
                (owner as Consumer2<AdDataEvent>).accept(input)
                return Unit
            }

            2 -> {
                val recordingData = o as List<Recording>
                val dataSource = owner as BaseRecordingDataSource
                val cursor = dataSource.recordingCursor
                // hasMore is refreshed from the cursor before the episode fetch starts; with no
                // cursor the source reports no further pages.
                dataSource.hasMore =
                    if (cursor != null) cursor.hasMore() else false
                // The fetch emits lists, and flatMapIterable turns each list into separate
                // recording items.
                return RecordingManager.fetchEpisodeRecordingsWithSeriesData(
                    recordingData
                ).flatMapIterable { it }
            }

            3 -> {
                val page = o as SearchPage
                val range = owner as ContentDataSource<*>
                // The page's hasMore flag is copied to the data source so the next page request
                // knows whether to continue.
                range.hasMore = page.hasMore
                val items = page.items
                // When StringUtils.isNonEmpty rejects the item list, an empty Observable completes
                // at once instead of one built from the list.
                return if (StringUtils.isNonEmpty(items)) Observable2.fromIterable(items) else Observable2.empty<ContentData>()
            }

            4 -> {
                val input = o as String
                val manager = owner as EpgChannelManager
                val startTask = PerformanceTask(-1L, -1L, "EPG")
                // The task is created and its end marked at once; it is later handed to
                // DispatchAdapter along with each zipped result.
                startTask.markEnd()
                EpgChannelManager.logMessage("Get channels for region: $input")
                // The query asks only for channels in this region, sorted by ascending channel
                // number.
                val regionFilter = HashMap<String, String>()
                regionFilter["ref_types"] = "channel"
                regionFilter["sort_by"] = "channel_number"
                regionFilter["sort_direction"] = "asc"
                regionFilter["regions"] = input
                // Region names containing "national" request the epg_data mutation.
                val mutation: String = if (input.contains("national"))
                    "epg_data"
                else
                    ""
                val worker = Schedulers2.background
                val searchPages = SearchRepository.buildSearchPages(
                    manager.guideApi, regionFilter, worker, true, mutation
                )
                // On the network path each search result goes through RegionChannelFetch,
                // RegionErrorHandler and StreamSessionErrorMapper in that order, and
                // RegionChannelMapper then sees the final value on success.
                val fetched = SingleMap(searchPages, RegionChannelFetch(manager, input))
                    .map(RegionErrorHandler(manager, input))
                    .map(StreamSessionErrorMapper(manager, 5))
                val mapped = SingleDoOnSuccess(fetched, RegionChannelMapper(manager, input, 0))
                // onErrorReturn replaces any failure on the network path with the list from
                // ChannelListFetchTask, so a network error reaches zip as a value instead of
                // ending the combined stream.
                val channels = SingleOnErrorReturn<MutableList<com.symerex.client.rest.data.ChannelData>>(mapped, ChannelListFetchTask(input, 1) as Function2<Throwable, MutableList<com.symerex.client.rest.data.ChannelData>>, null).toObservable()
                val database = manager.epgDatabase
                // defer runs ChannelsByRegionSupplier on each subscription, so the database read
                // happens when zip subscribes, not when this step runs.
                val storedChannels = Observable2.defer(ChannelsByRegionSupplier(database, input))
                val hookedChannels = storedChannels
                    .doOnSubscribe(RegionSubscribeHook(manager, input))
                    .doOnComplete(RegionCompleteHook(manager, input))
                // zip pairs the network list with the stored channels item by item through
                // ChannelDataUpdater and completes as soon as either side completes; both sides
                // and the result subscribe on the background worker.
                return Observable2.zip(
                    channels.subscribeOn(worker),
                    hookedChannels.subscribeOn(worker),
                    ChannelDataUpdater(manager, input)
                )
                    .doOnNext(DispatchAdapter(manager, input, startTask, 4))
                    .subscribeOn(worker)
            }

            5 -> {
                val response = o as JsonObject
                AppLogger.getInstance().log(
                    "PCDBackupResponseProvider",
                    "PCD Backup Response loaded, over-writing the existing response"
                )
                (owner as PCDUtilsHolder).utils.editor
                    .putString("pcd_backup_response", response.toString())
                    .commit()
                return response
            }

            6 -> {
                val previous = o as CtaUiModel
                val tracker = owner as AdBatchTracker
                val worker = Schedulers2.background
                // Both Singles are built from the previous CTA model and subscribed on the
                // background worker, so they can run at the same time; zip emits only after both
                // succeed.
                val enterAd = SingleCreate(AdSubscribeAction(8, previous, tracker))
                    .subscribeOn(worker)
                    .toObservable()
                val leaveAd = SingleCreate(CallbackAdapter(previous, 8))
                    .subscribeOn(worker)
                    .toObservable()
                return Observable2.zip(enterAd, leaveAd, TaggedDispatcher(previous, 23))
                    .onErrorResumeNext(DispatchingMapper(previous, 3) as Function2<Throwable, ObservableSource<Any>>)
            }
        }
        // Fallback for other source values: owner maps the input to an ObservableSource used as a
        // delay, and a null result fails with the message below.
        val delay = (owner as Function2<Any, Any?>).apply(o)
        Objects.requireNonNull(delay, "The itemDelay returned a null ObservableSource")
        val itemDelay = delay as ObservableSource<Any>
        // take(1) ends the delay at its first item and maps it back to the input, while
        // defaultIfEmpty still emits the input when the delay completes empty. Example: a delay
        // emitting 7 then 8 yields just o, one that only completes also yields o, and one that
        // errors passes the error on.
        return Observable2.wrap(itemDelay).take(1L).map(Functions.justFunction(o)).defaultIfEmpty(o)
    }

}
