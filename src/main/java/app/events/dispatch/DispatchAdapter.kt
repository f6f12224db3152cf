/*
 * Adapts one object to several RxJava and dialog callback interfaces, and each callback casts
 * owner, argument and extra to the types it needs. The constructor values must therefore match the
 * callback that will run, or the cast fails with ClassCastException when it is called. The kind
 * number picks the branch in accept and in the Observable subscribe. Work moves through emitters,
 * which receive filter contents, tile pages or a scheduled retry, or through side effects on
 * managers: EPG region batches, IoT status, profile requests and recording callbacks.
 */
package app.events.dispatch

import app.performance.PerformanceTask
import app.preview.ImageLoaderHolder
import app.push.PushEventHandler
import app.dispatch4.ResultMapper
import app.search.SearchPage
import tiles.TileRepositoryImpl
import alert.AlertDialogBase
import com.amazonaws.mobileconnectors.iot.AWSIotMqttClientStatusCallback
import com.google.android.datatransport.runtime.firebase.transport.LogEventDropped
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.datasources.ContentUtils
import com.symerex.client.connect.core.epg.Channel
import com.symerex.client.connect.core.epg.EpgBatchManager
import com.symerex.client.connect.core.epg.EpgChannelManager
import com.symerex.client.connect.core.login.ProfileManager
import com.symerex.client.connect.core.pcd.PCDFilterLoader
import com.symerex.client.connect.core.pusher.IotManager
import com.symerex.client.connect.core.recording.RecordingActionBase
import com.symerex.client.connect.core.recording.RecordingResultCallback as RecordActionCallback
import com.symerex.client.connect.core.util.QueryParams
import com.symerex.client.util.StringUtils
import com.symerex.client.connect.core.log.AppLogger
import android.content.ContentValues
import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard
import io.reactivex.rxjava3.core.CompletableEmitter
import io.reactivex.rxjava3.core.CompletableOnSubscribe
import io.reactivex.rxjava3.core.FlowableEmitter
import io.reactivex.rxjava3.core.FlowableOnSubscribe
import io.reactivex.rxjava3.core.ObservableEmitter
import io.reactivex.rxjava3.core.ObservableOnSubscribe
import io.reactivex.rxjava3.core.Scheduler
import io.reactivex.rxjava3.functions.Action
import io.reactivex.rxjava3.functions.Consumer
import android.content.DialogInterface
import android.database.sqlite.SQLiteDatabase
import android.util.Base64
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import java.util.Arrays
import java.util.Collections
import java.util.concurrent.TimeUnit
import kotlin.math.ceil
import kotlin.math.min

class DispatchAdapter(val owner: Any?, val argument: Any?, val extra: Any?, val kind: Int) : ObservableOnSubscribe<Any>, Consumer<Any>, FlowableOnSubscribe<Any>, CompletableOnSubscribe, AlertDialogBase.ButtonListener {
    override fun subscribe(emitter: FlowableEmitter<Any>) {
        val pcdFilterLoader = owner as PCDFilterLoader
        val path = argument as String
        val queryParams = extra as LinkedHashMap<String, String>
        emitter.serialize()
        try {
            pcdFilterLoader.loadScreenConfig()
            val config = pcdFilterLoader.loadScreenConfigByPath(path)
            if (config != null) {
                val filters = config.filters
                if (filters != null) {
                    // Each filter is routed by its entity string, and any other entity is skipped.
                    // A failure in one filter is only logged, so the remaining filters still load,
                    // and a null result emits nothing.
                    for (filter in filters) {
                        if (filter.entity == "staticFilter") {
                            try {
                                val data = pcdFilterLoader.loadConfigFilterContent(filter, queryParams)
                                if (data != null) {
                                    emitter.onNext(data)
                                }
                            } catch (e: Exception) {
                                AppLogger.instance().error("PCDFilterLoader", "Error while loading static filters, " + e.message)
                            }
                        } else if (filter.entity == "dynamicFilter") {
                            try {
                                val data = pcdFilterLoader.loadApiFilterContent(filter, queryParams)
                                if (data != null) {
                                    emitter.onNext(data)
                                }
                            } catch (e: Exception) {
                                AppLogger.instance().error("PCDFilterLoader", "Error while loading dynamic filters, " + e.message)
                            }
                        } else if (filter.entity == "2DStaticFilter") {
                            try {
                                val data = pcdFilterLoader.loadStaticFilterContent(filter, queryParams)
                                if (data != null) {
                                    emitter.onNext(data)
                                }
                            } catch (e: Exception) {
                                AppLogger.instance().error("PCDFilterLoader", "Error while loading 2dStatic filters, " + e.message)
                            }
                        }
                    }
                }
            }
        } catch (e: Exception) {
            AppLogger.instance().error("PCDFilterLoader", "Error while loading filters, " + e.message)
            emitter.onError(e)
        }
        // This line is reached both after normal completion and after the onError path. The
        // Flowable.create emitter ignores onComplete once it has already ended with an error.
        emitter.onComplete()
        AppLogger.instance().info("PCDFilterLoader", "PCD Filters loading Complete")
    }

    override fun accept(t: Any) {
        when (kind) {
            4 -> {
                val allPrograms = t as List<*>
                val regionId = argument as String?
                EpgChannelManager.logMessage("Completed merge/update for region: " + regionId + " channel count: " + allPrograms.size)
                val hasRegion = StringUtils.isNotEmpty(regionId)
                val perf = extra as PerformanceTask
                // Segment names: "national" gives "National", the active profile's region gives
                // "HomeDma", a local region gives "LocalDma", and anything else gives an empty
                // string. A null or empty regionId adds no segment, but perf is finished either
                // way.
                if (hasRegion) {
                    perf.addSegment(
                        if ("national" == regionId) "National"
                        else if (regionId == AppManager.dependencies.getProfileManager().activeProfileRegion) "HomeDma"
                        else if (ContentUtils.isLocalRegion(regionId)) "LocalDma"
                        else ""
                    )
                }
                perf.finish()
                val batchManager = EpgBatchManager.getInstance()
                val channelIds = ArrayList<String>()
                val timestamps = ArrayList<Long>()
                // The two lists are built in step, so index i of channelIds and index i of
                // timestamps describe the same channel.
                for (channel in allPrograms as List<Channel>) {
                    channelIds.add(channel.channelId)
                    timestamps.add(channel.timestamp)
                }
                // Adds a batch for a new region, or replaces the region's batch unless its channel ids are unchanged
                var index = 0
                var position = 0
                // Only the first batch whose regionId matches is examined. For example, with
                // batches [A, B], regionId B and the same three ids, position moves from 0 to 1,
                // index walks from 0 to 3 and break@outer leaves B untouched, including its old
                // timestamps. If the ids differ at index 1, the inner break falls through to the
                // replacement. If no batch matches, position reaches 2 and a new batch is
                // appended.
                outer@ while (true) {
                    val batches = batchManager.batches
                    if (position >= batches.size) {
                        batches.add(batchManager.RegionBatch(regionId, channelIds, timestamps))
                        break
                    }
                    val batch = batches[position]
                    if (batch.regionId != regionId) {
                        position++
                        continue
                    }
                    val existingIds = batch.channelIds
                    // A size difference skips the element comparison and goes straight to
                    // replacement.
                    if (existingIds.size == channelIds.size) {
                        while (true) {
                            if (index >= existingIds.size) {
                                break@outer
                            }
                            if ((existingIds[index] as String) != channelIds[index]) {
                                break
                            }
                            index++
                        }
                    }
                    batches[position] = batchManager.RegionBatch(regionId, channelIds, timestamps)
                    break
                }
                EpgChannelManager.logMessage("End Batch creation for channels in region$regionId")
                return
            }
            else -> {
                val page = t as SearchPage
                val holder = owner as ImageLoaderHolder
                val container = argument as ViewGroup?
                val disabledPreview = container != null && container.visibility == View.VISIBLE
                val tiles = page.items
                if (StringUtils.hasItems(tiles) && !disabledPreview) {
                    // Only the first tile of the page is used for the preview.
                    val tile = page.items[0]
                    val loader = holder.loader
                    val view = extra as ImageView?
                    if (!loader.loadCached(view, tile)) {
                        loader.load(view, tile)
                    }
                }
            }
        }
    }

    fun onStatusChanged(status: AWSIotMqttClientStatusCallback.AWSIotMqttClientStatus?) {
        val iotManager = owner as IotManager;
        val userId = argument as String
        val eventHandler = extra as PushEventHandler
        Log.d("AwsIotManager", "Status = " + status);
        // The status is stored on every change, including null, so iotManager always holds the
        // latest value reported.
        iotManager.status = status;
        if (status == AWSIotMqttClientStatusCallback.AWSIotMqttClientStatus.Connected) {
            // Push events for the user are subscribed only on the Connected status. Other statuses
            // just update the stored value.
            iotManager.subscribe(userId, eventHandler)
        }
    }

    override fun subscribe(emitter: CompletableEmitter) {
        ProfileManager.runProfileRequest(owner as ProfileManager?, argument as String?, extra as Runnable?, emitter)
    }

    override fun onButtonClick(which: Int) {
        val callback = extra as RecordActionCallback
        // Only the positive button with a non-null action runs that action. Any other button, or a
        // null action, notifies the callback of cancellation.
        if (which == DialogInterface.BUTTON_POSITIVE) {
            val runnable = owner as Action?
            if (runnable != null) {
                runnable.run()
                // Returning here keeps a completed action from also being reported as cancelled.
                return
            }
        }
        RecordingActionBase.notifyCancelled(callback)
    }

    override fun subscribe(emitter: ObservableEmitter<Any>) {
        val obj = extra
        val map = argument
        val obj1 = owner
        when (kind) {
            0 -> {
                // The worker is disposed when the emitter is cancelled, which stops any work still
                // scheduled on it.
                val disposable = (obj1 as Scheduler).createWorker()
                emitter.setCancellable { disposable.dispose() }
                // A one-element array lets RetryWork share this value by reference. The first
                // delay is whatever the mapper returns for 0, and it must be a Long or the cast
                // fails.
                val context = longArrayOf(0)
                val seq: ResultMapper = map as ResultMapper
                val unit = obj as TimeUnit
                disposable.schedule(RetryWork(emitter, context, seq, disposable, unit), seq.apply(context[0]) as Long, unit)
            }
            else -> {
                val params = obj1 as QueryParams
                val repository = map as TileRepositoryImpl
                val tileListId = obj as String
                // The first request uses the first-page length from the client config, and every
                // later request uses the next-page length set below.
                var initialSize = AppManager.dependencies.getClientConfig().getInt("featured_screen_first_page_length")
                // ptr starts empty, so the first request carries no next_tile_id.
                var ptr: String? = ""
                // Loads pages until the response carries no next tile id
                do {
                    // params is reused across passes: length is overwritten each time, and
                    // next_tile_id keeps its last value until the next page replaces it.
                    params.put("length", initialSize.toString())
                    if (StringUtils.isNotEmpty(ptr)) {
                        params.put("next_tile_id", ptr)
                    }
                    try {
                        AppLogger.instance().debug("a", "Load next aggregator batch")
                        TileRepositoryImpl.DefaultParams.addDefaultParams(params)
                        val url = params.toMap()
                        val queryResponse = repository.api.getTileListV2(tileListId, url)
                        // blockingFirst blocks the subscribing thread until the page arrives, so
                        // pages are fetched one after another.
                        val body = queryResponse.blockingFirst()
                        AppLogger.instance().debug("a", "Loaded batch")
                        ptr = body.next_tile_id
                        emitter.onNext(body)
                    } catch (ex: Exception) {
                        // A failed page ends the stream with an error. Pages emitted before it
                        // stay delivered, and onComplete is not called.
                        emitter.onError(ex)
                        return
                    }
                    initialSize = AppManager.dependencies.getClientConfig().getInt("featured_screen_next_page_length")
                } while (StringUtils.isNotEmpty(ptr))
                emitter.onComplete()
            }
        }
    }
}
