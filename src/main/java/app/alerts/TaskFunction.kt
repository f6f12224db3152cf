/*
 * A Function switched on caseIndex whose apply turns an upstream value into the next Rx source of
 * a chain. Case 0 wraps the download of an alert audio URL into the cache directory as a Maybe.
 * Case 1 turns a recents list into an Observable of content: it sorts entries by type, drops what
 * is playing, merges one fetch stream per type, and hands the collected results with a shared
 * content map to RecentsMapper. Case 2 runs one EAS poll, and the last case maps a search response
 * through OnDemandApi.
 */
package app.alerts

import eas.EasAlerts
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.CoreHandler
import com.symerex.client.connect.core.CoreHandler as ProgramFilter
import com.symerex.client.connect.core.datasources.SingleFilterDataSource
import com.symerex.client.connect.core.datasources.ContentDataMapper
import com.symerex.client.connect.core.log.AppLogger
import com.symerex.client.connect.core.media.MediaPlaybackHelper
import com.symerex.client.connect.core.media.constants.MediaConstants.MEDIA_TYPE
import com.symerex.client.connect.core.ondemand.OnDemandApi
import com.symerex.client.connect.core.ondemand.SearchRequest
import com.symerex.client.connect.core.profile.CallbackAdapter
import com.symerex.client.connect.core.recording.RecordingManager
import com.symerex.client.connect.core.recording.RecordingUtils
import com.symerex.client.connect.core.util.ClientUtils
import com.symerex.client.connect.mobile.playback.PlaybackFlow
import com.symerex.client.rest.MobiRestConnector
import com.symerex.client.rest.data.RecentsListItem
import com.symerex.client.rest.data.SearchResponse
import com.symerex.client.util.StringUtils
import com.symerex.client.connect.mobile.DispatchingCallback
import app.content2.CaseMapper
import app.resources.LogHelper
import app.scheduler.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Scheduler
import io.reactivex.rxjava3.functions.Function
import io.reactivex.rxjava3.schedulers.Schedulers
import app.lineup.LineupUtils
import app.series.ResultMapper
import app.media.PlaybackSession
import app.content3.ContentMapper
import app.content3.RecentsItem
import app.content3.RecentsMapper
import app.content3.ResponseMapper

import io.reactivex.rxjava3.internal.operators.maybe.MaybeSubscribeOn
import io.reactivex.rxjava3.internal.operators.mixed.SingleFlatMapObservable

import java.io.File
import java.net.URL
import java.util.HashMap
import java.util.Objects
import com.symerex.client.connect.core.epg.fromChannel

class TaskFunction(
    val caseIndex: Int,
    val source: Any?,
    val argument: Any?,
) : Function<Any, Any> {

    override fun apply(value: Any): Any {
        val arg = this.argument
        val src = this.source
        when (caseIndex) {
            0 -> {
                val url = value as URL
                // Files go into the context's cache directory, using the OkHttpClientHolder built
                // in EasAlertSupplier case 0.
                val cacheDir: File = (src as StatsListener).context.getCacheDir()
                val downloader = arg as OkHttpClientHolder
                val task = AlertFileDownloader(downloader, cacheDir, url)
                // The download runs only when the result is subscribed, and that subscription
                // happens on Schedulers.io().
                val maybe = io.reactivex.rxjava3.core.Maybe.fromCallable<Any?>(task)
                val scheduler: Scheduler = Schedulers.io()
                Objects.requireNonNull(scheduler, "scheduler is null")
                return MaybeSubscribeOn(maybe, scheduler)
            }
            1 -> {
                val recentsList = value as List<*>
                val dataSource = src as SingleFilterDataSource
                // An empty list ends here with an empty Observable and leaves pendingReload
                // unchanged.
                if (StringUtils.isEmptyList(recentsList)) return Observable.empty<Any>()
                dataSource.pendingReload = false
                val currentMedia = PlaybackSession.getInstance().getCurrentMedia()
                val playingContentId: String?
                if (currentMedia != null) {
                    val mediaType = currentMedia.mediaType
                    if (mediaType == MEDIA_TYPE.LIVE) {
                        playingContentId = currentMedia.liveContent.contentId
                    } else if (mediaType == MEDIA_TYPE.RECORDING) {
                        playingContentId = if (RecordingUtils.getRecording(currentMedia.getRecording().id) != null) currentMedia.getRecording().id else currentMedia.content.contentId
                    } else {
                        playingContentId = currentMedia.content.contentId
                    }
                } else {
                    // If the session has no current media, the id comes from the playback flow instead.
                    playingContentId = PlaybackFlow.currentContentId
                }
                // This name is compared case-insensitively with ref_id, and only for entries whose
                // ref_type is channel.
                val channelIdToExclude = MediaPlaybackHelper.currentLiveChannelName
                val liveList = mutableListOf<String>()
                val recordingList = mutableListOf<String>()
                val programList = mutableListOf<String>()
                val vodList = mutableListOf<String>()
                var vodIds: List<String> = vodList
                val seriesList = mutableListOf<String>()
                // Sort the recents by type, leaving out what is playing right now
                for (item in recentsList as List<RecentsItem>) {
                    // An entry matching the playing channel or content id is eligible only when
                    // includePlaying is true. For example, with includePlaying false, a channel
                    // entry whose ref_id equals the current live channel is dropped, and every
                    // other entry stays eligible.
                    var isEligible: Boolean
                    val recentsListItem: RecentsListItem = item.item
                    if ("channel".equals(recentsListItem.ref_type, true) && channelIdToExclude != null && channelIdToExclude.equals(recentsListItem.ref_id, true)) {
                        AppLogger.getInstance().debug("Z", "Excluding currently playing live mode channel ID: $channelIdToExclude")
                        isEligible = dataSource.includePlaying
                    } else if (playingContentId == null || !playingContentId.equals(recentsListItem.ref_id, true)) {
                        isEligible = true
                    } else {
                        AppLogger.getInstance().debug("Z", "Excluding currently playing content ID: $playingContentId")
                        isEligible = dataSource.includePlaying
                    }
                    // This check runs after the playing checks, so such series are dropped even
                    // when includePlaying is true.
                    if (recentsListItem.ref_type == "series" && recentsListItem.lineup != "bte2") {
                        AppLogger.getInstance().debug("Z", "Excluding Non OTT Series Recents: ${recentsListItem.ref_id}")
                        isEligible = false
                    }
                    // Each eligible item goes into one list by case-insensitive ref_type. Items
                    // with any other ref_type are dropped.
                    if (isEligible) {
                        val refId = recentsListItem.ref_id
                        val refType = recentsListItem.ref_type
                        if ("recording".equals(refType, true)) {
                            recordingList.add(refId)
                            continue
                        }
                        if ("vod".equals(refType, true)) {
                            vodList.add(refId)
                            continue
                        }
                        if ("program".equals(refType, true)) {
                            programList.add(refId)
                            continue
                        }
                        if ("channel".equals(refType, true)) {
                            liveList.add(refId)
                            continue
                        }
                        if ("series".equals(refType, true)) {
                            seriesList.add(refId)
                        }
                    }
                }
                // contentMap is filled as items pass through the merged stream, and RecentsMapper
                // reads it afterwards.
                val contentMap = HashMap<Any?, Any?>()
                // Each type below is merged in only when its list is non-empty. With nothing
                // eligible, the stream stays empty and RecentsMapper receives an empty list.
                var recentsStream: Observable<Any> = Observable.empty()
                // VOD items are fetched only when the data source enables VOD or VOD is available
                // right now.
                if (!vodList.isEmpty() && (dataSource.vodEnabled || MediaPlaybackHelper.isVodAvailableNow())) {
                    // A vodLimit of -1 means no cap. With a limit of 5 and 8 ids, only the first 5
                    // are requested.
                    if (dataSource.vodLimit != -1 && vodList.size > dataSource.vodLimit) {
                        vodIds = vodList.subList(0, dataSource.vodLimit)
                    }
                    val onDemandApi = AppManager.dependencies.getOnDemandApi()
                    // vodList is non-empty here, so vodIds is empty only when vodLimit is 0. That
                    // error then goes the same way as a failed fetch.
                    val vodStream: Observable<Any> = if (StringUtils.isEmptyList(vodIds)) {
                        Observable.error(Throwable("Inventory ids list is empty!"))
                    } else {
                        // All ids go out in one comma-joined request. The results are flattened
                        // and mapped, gathered into one list, and mapped again by
                        // ContentMapper(15) before the flatMap below.
                        onDemandApi.api.getOnDemand(StringUtils.join(",", vodIds)).flatMap(ResponseMapper(25) as Function<Any, Observable<Any>>).map(ResultMapper(10)).toList().toObservable().map(ContentMapper(15))
                    }
                    // Errors from the VOD fetch go to ContentMapper(10) (the stream ends empty) rather than straight into
                    // the merged stream.
                    recentsStream = recentsStream.mergeWith(vodStream.flatMap(ResultMapper(3) as Function<Any, Observable<Any>>).onErrorResumeNext(ContentMapper(10) as Function<Throwable, Observable<Any>>).subscribeOn(Schedulers.io()))
                }
                if (!recordingList.isEmpty()) {
                    var canPlayRecordings = false
                    if (!MediaPlaybackHelper.isInHomeMode()) {
                        val showButton = true
                        LogHelper.getString(2132018616)
                        if (showButton.equals(null)) {
                            LogHelper.getString(2132018612)
                        }
                        // Outside the home network recordings play only when enabled
                        if (AppManager.appComponent.getClientConfig().getBoolean("enable_play_recordings_ooh")) {
                            canPlayRecordings = true
                        }
                    } else {
                        canPlayRecordings = true
                    }
                    if (canPlayRecordings) {
                        // The id filter follows the same mode: homeFilter at home, defaultFilter
                        // otherwise. If the filter leaves no ids, no recording fetch is merged.
                        val playableIds = (if (MediaPlaybackHelper.isInHomeMode()) MediaPlaybackHelper.homeFilter else MediaPlaybackHelper.defaultFilter).filterIds(recordingList)
                        if (StringUtils.isNotEmptyList(playableIds)) {
                            recentsStream = recentsStream.mergeWith(RecordingManager.fetchRecordings(playableIds).onErrorResumeNext(ContentMapper(10) as Function<Throwable, Observable<Any>>).subscribeOn(Schedulers.io()))
                        }
                    }
                }
                if (!programList.isEmpty()) {
                    // An empty lineup id is sent as null.
                    val lineupId = if (StringUtils.isNotEmpty(LineupUtils.getLineupId())) LineupUtils.getLineupId() else null
                    // Programs are fetched in one comma-joined request, filtered with
                    // ProgramFilter(1) and mapped with SharedDataMapper(16). Errors are replaced
                    // by ResultMapper(1)'s Observable.
                    recentsStream = recentsStream.mergeWith(AppManager.dependencies.getGuideApi().getProgramByIds(StringUtils.join(",", programList), lineupId).flatMap(ResponseMapper(13) as Function<Any, Observable<com.symerex.client.rest.data.ProgramData>>).filter(ProgramFilter(1)).map(SharedDataMapper(16)).onErrorResumeNext(ResultMapper(1) as Function<Throwable, Observable<Any>>).subscribeOn(Schedulers.io()))
                }
                if (!liveList.isEmpty()) {
                    val channelItems = mutableListOf<Any>()
                    // Channels are read from the EPG repository right now, while apply runs, not
                    // on subscription. Ids the repository does not know are skipped.
                    for (channelId in liveList) {
                        val channel = AppManager.dependencies.getEpgRepository().getChannel(channelId)
                        if (channel != null) {
                            channelItems.add(ContentDataMapper.fromChannel(channel))
                        }
                    }
                    recentsStream = recentsStream.mergeWith(Observable.fromIterable(channelItems))
                }
                if (!seriesList.isEmpty()) {
                    // Series details are requested in one comma-joined call. Unlike the other
                    // branches, results move to the main thread before ResponseMapper(14) runs.
                    recentsStream = recentsStream.mergeWith(AppManager.appComponent.getGuideApi().getSeriesDetails(
                        MobiRestConnector.CACHE_TIME_DEFAULT,
                        StringUtils.join(",", seriesList),
                        null as Boolean?,
                    ).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).flatMap(ResponseMapper(14) as Function<Any, Observable<Any>>).onErrorResumeNext(ContentMapper(10) as Function<Throwable, Observable<Any>>))
                }
                // mergeWith subscribes to every branch, so items arrive in completion order, not
                // in recents order. distinct drops repeats by ResultMapper(2)'s key, each item
                // passes DispatchingCallback with contentMap, and toList waits until every branch
                // finishes.
                val collected = recentsStream.distinct(ResultMapper(2)).doOnNext(DispatchingCallback(contentMap, 24)).toList()
                // The collected list, the original recents list and contentMap go to
                // RecentsMapper, whose Observable becomes this case's result.
                return SingleFlatMapObservable(collected, RecentsMapper(dataSource, recentsList, contentMap, 1) as Function<List<Any>, Observable<Any>>)
            }
            2 -> {
                // The poll iteration count is used only in the log line below.
                val iteration = value as Long?
                val poller = src as EasAlerts
                AppLogger.getInstance().verbose("EASAlertListener", "poll iteration {}", iteration)
                val alertKey = arg as String?
                val alerts = poller.alertsApi.getAlerts(alertKey)
                val checked = alerts.map { response -> poller.newAlerts(response) }
                // doOnEvent resets the poll period whether the fetch succeeds or fails. Each new
                // alert is then shown in turn, and errors are logged and turned into completion,
                // so one failed poll does not error the caller.
                return checked.doOnEvent { _, _ -> poller.resetPollPeriod() }.flattenAsObservable { it }
                    .doOnNext { alert -> poller.show(alert) }.doOnError { AppLogger.getInstance().error("EASAlertListener", "EAS poll failed: $it") }
                    .ignoreElements().onErrorComplete()
            }
            else -> {
                // The response, which may be null, and the request from the argument are handed to
                // OnDemandApi.mapSearchResults.
                val response = value as SearchResponse?
                return (src as OnDemandApi).mapSearchResults(arg as SearchRequest?, response)
            }
        }
    }
}
