/*
 * Builds, on each get() call, a reactive source or single value chosen by the integer kind,
 * casting payload and extra to the types that kind expects. Kinds 0 and 1 look up episodes of a
 * series, kind 2 loads recording lists for a recording data source, kind 3 loads profile
 * recommendations, kind 4 assembles the channel list for a series recording, kind 5 opens a
 * multiview media session, kind 6 computes badge data for a content item, and every other kind
 * turns series content into an episode. The class keeps no state of its own, but several branches
 * change the data source or request they are given before building the pipeline. A payload or
 * extra of the wrong type fails with a ClassCastException inside get().
 */
package content

import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Single

import io.reactivex.rxjava3.functions.Supplier

import app.blackout.BatchLoadTask
import app.blackout.BlackoutPipelineFunction

import app.series.EpisodeContent
import app.series.SeriesContent
import app.series.SeriesLoader

import app.pcd.tv.PcdBatchRefresher

import app.cache.CallbackAdapter

import app.alerts.TaskFunction

import app.content3.RecentsItem
import app.content3.ResponseMapper2

import app.browse.SessionDisposer

import app.epg.EpgScreenBinding

import app.media.session3.MediaSessionFactory

import badge.BadgeBinder
import badge.BadgeInfo
import badge.BadgeInfoProvider

import media.tasks.DispatchCallable

import tv.inline.InlineOptions

import com.symerex.client.cache.CacheTaskCallable
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.datasources.BaseRecordingDataSource
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.datasources.ContentDataSource
import com.symerex.client.connect.core.datasources.ContentDataSourceFactory
import com.symerex.client.connect.core.datasources.DispatchingMapper
import com.symerex.client.connect.core.datasources.ProfileRecommendationsDataSource
import com.symerex.client.connect.core.datasources.QueryCallable
import com.symerex.client.connect.core.datasources.RecordingRequestType
import com.symerex.client.connect.core.datasources.RecommendationRequest
import com.symerex.client.connect.core.log.AppLogger
import com.symerex.client.connect.core.media.constants.MediaSessionType
import com.symerex.client.connect.core.ondemand.SearchRequest
import com.symerex.client.connect.core.pcd.PcdStepFunction
import com.symerex.client.connect.core.recording.QuotaType
import com.symerex.client.connect.core.recording.RecordingManager
import com.symerex.client.connect.core.recording.RecordingUtils
import com.symerex.client.connect.core.recording.seriesoptions.ChannelIdExtractor
import com.symerex.client.connect.core.recording.seriesoptions.SeriesChannelsMapper
import com.symerex.client.connect.core.recording.seriesoptions.SeriesOptionsRepository
import com.symerex.client.connect.core.ui.alert.SimpleException
import com.symerex.client.connect.core.util.ClientUtils
import com.symerex.client.connect.core.util.UserPreferenceUtils
import com.symerex.client.rest.MobiRestConnector
import com.symerex.client.util.TimeUtils

import io.reactivex.rxjava3.internal.operators.single.SingleFlatMap
import io.reactivex.rxjava3.internal.operators.single.SingleOnErrorReturn

import android.app.Activity

/**
 * Deferred source whose work is selected by [kind]; the meaning of [payload] and [extra] depends on the kind.
 */
class ContentSupplier(@JvmField val kind: Int, @JvmField val payload: Any?, @JvmField val extra: Any?): Supplier<Any> {
    /**
     * Returns an Observable or a Single depending on kind. Some work runs right here rather than
     * on subscription: kind 4 looks up the series recording, kind 5 creates the media session and
     * kind 6 computes the whole badge before wrapping it in Single.just.
     */
    override fun get(): Any {
    return when (kind) {
        0 -> {
            AppLogger.getInstance().log("e", "Fetching latest available episode.")
            val loader = payload as SeriesLoader
            // Errors from loading episodes do not reach subscribers; SingleOnErrorReturn passes
            // them to EpisodeResponseMapper, which supplies the success value instead.
            SingleOnErrorReturn(SeriesLoader.loadEpisodes(
                loader.seriesId,
                loader.userRegions,
                false,
                false
            ), EpisodeResponseMapper(0, extra as ContentData), null)
        }
        1 -> {
            AppLogger.getInstance().log("x", "Fetching Earliest Upcoming Episode")
            // The search is sorted by start_time ascending and is not paginated, so the first
            // result that passes the filter is the earliest-starting episode, and take(1)
            // completes the stream after it.
            ContentDataSourceFactory.createSource2(ContentDataSource.Type.EPISODE).fetch(SearchRequest().apply {
                appendParam("ref_types", SearchRequest.RefType.PROGRAM.value)
                setSort("start_time", "asc")
                // The cache time is set only when the default is non-null; otherwise the request
                // keeps its own value.
                MobiRestConnector.CACHE_TIME_DEFAULT?.let { cacheTime = it }

                paginated = false

                // Payload is the search context string and extra is the series id; either one
                // being anything but a String throws here.
                setContext(payload as String)
                put("series_id", extra as String, false)
                setPreferences(UserPreferenceUtils.getPreferences())
            }).filter(CallbackAdapter(22)).take(1)
        }
        2 -> {
            val feed = payload as BaseRecordingDataSource
            // The pending-refresh flag is cleared before anything else, so it is cleared even when
            // the zero-quota branch below returns nothing.
            feed.pendingRefresh = false

            // With a zero quota the stream completes with no items and no recording query is made.
            if (RecordingManager.quotaType == QuotaType.ZERO) {
                Observable.empty<Any>()
            } else {
                // A null request type falls through to the else branch and yields an error stream.
                when (extra as RecordingRequestType?) {
                    RecordingRequestType.ALL -> feed.loadAllRecordings()

                    RecordingRequestType.TV -> {
                        // A cursor is built only when none is set, so repeated calls reuse the
                        // existing cursor; a cursor left over from a different request type is
                        // reused as well.
                        if (feed.recordingCursor == null) {
                            feed.recordingCursor = PcdBatchRefresher(BaseRecordingDataSource.UniqueSeriesFilter(feed.limit, feed.tvCursor()),
                                feed.limit
                            )
                        }

                        Observable.fromCallable(QueryCallable(feed, 0))
                            .flatMap(BlackoutPipelineFunction(feed, 2) as io.reactivex.rxjava3.functions.Function<Any, Observable<Any>>)
                    }

                    RecordingRequestType.MOVIES -> {
                        if (feed.recordingCursor == null) {
                            // Movies use the data source's own movies cursor directly rather than
                            // wrapping it in a PcdBatchRefresher.
                            feed.recordingCursor = feed.moviesCursor()
                        }

                        Observable.fromCallable(DispatchCallable(feed, 4) as java.util.concurrent.Callable<Any>)
                            .flatMap(BatchLoadTask(feed, 1))
                    }

                    RecordingRequestType.UPCOMING -> {
                        if (feed.recordingCursor == null) {
                            feed.recordingCursor = PcdBatchRefresher(BaseRecordingDataSource.MoviesOrSeriesFilter(feed.limit,
                                feed.upcomingCursor()
                            ),
                                feed.limit
                            )
                        }

                        Observable.fromCallable(CacheTaskCallable(feed, 1)).flatMap(
                            DispatchingMapper(feed, 0) as io.reactivex.rxjava3.functions.Function<Any, Observable<Any>>
                        )
                    }

                    // The RECORD_TV, RECORD_RECENTLY_DELETED, RECORD_MOVIES and MY_RECORDINGS
                    // branches differ only in which RecordingManager query (do-not-delete or
                    // soft-deleted, "tv" or "movies") seeds the cursor, limited to feed.limit, and
                    // then all call loadRecordings.
                    RecordingRequestType.RECORD_TV -> {
                        if (feed.recordingCursor == null) {
                            feed.recordingCursor = PcdBatchRefresher(BaseRecordingDataSource.MoviesOrSeriesFilter(feed.limit,
                                RecordingManager.queryDoNotDeleteRecordings(feed.limit.toLong(), "tv")
                            ),
                                feed.limit
                            )
                        }
                        feed.loadRecordings()
                    }

                    RecordingRequestType.RECORD_RECENTLY_DELETED -> {
                        if (feed.recordingCursor == null) {
                            feed.recordingCursor = PcdBatchRefresher(BaseRecordingDataSource.MoviesOrSeriesFilter(feed.limit,
                                RecordingManager.querySoftDeletedRecordings(feed.limit.toLong(), "tv")
                            ),
                                feed.limit
                            )
                        }
                        feed.loadRecordings()
                    }

                    RecordingRequestType.RECORD_MOVIES -> {
                        if (feed.recordingCursor == null) {
                            feed.recordingCursor =
                                PcdBatchRefresher(BaseRecordingDataSource.MoviesOrSeriesFilter(feed.limit,
                                    RecordingManager.queryDoNotDeleteRecordings(feed.limit.toLong(), "movies")
                                ),
                                    feed.limit
                                )
                        }
                        feed.loadRecordings()
                    }

                    // Seeds the cursor with the same soft-deleted "movies" query as RECORD_MOVIES
                    // would with do-not-delete, mirroring RECORD_RECENTLY_DELETED with "movies" in
                    // place of "tv".
                    RecordingRequestType.MY_RECORDINGS -> {
                        if (feed.recordingCursor == null) {
                            feed.recordingCursor =
                                PcdBatchRefresher(BaseRecordingDataSource.MoviesOrSeriesFilter(feed.limit,
                                    RecordingManager.querySoftDeletedRecordings(feed.limit.toLong(), "movies")
                                ),
                                    feed.limit
                                )
                        }
                        feed.loadRecordings()
                    }

                    else -> Observable.error<Any>(SimpleException("This type of ContentData is not supported"))
                }
            }
        }
        3 -> {
            val items = payload as ProfileRecommendationsDataSource
            // A limit of zero marks the source as having no more items and completes empty without
            // any network request.
            if (items.limit == 0) {
                items.hasMore = false
                Observable.empty<Any>()
            } else {
                val active = AppManager.dependencies.getProfileManager().activeProfileId
                val request = extra as RecommendationRequest
                // The caller's request object is changed in place to carry the active profile id.
                request.profileId = active
                // When enhanced recommendations are supported the data source loads them itself;
                // otherwise the plain recommendations API is called below.
                if (ClientUtils.isEnhancedRecommendationsSupported()) {
                    items.loadEnhancedRecommendations(request)
                } else {
                    val search = SearchRequest().apply {
                        profileId = request.profileId
                        put("recommendation_type", request.params["recommendation_type"] as String?, false)

                        // Parameters are read from the search request only after normalize(), so
                        // the API receives the normalized values.
                        normalize()
                    }
                    val onDemand = AppManager.services.getOnDemandManager()
                    // Offset and length are parsed with toInt, so "20" becomes 20, a missing value
                    // becomes null, and a non-numeric value throws NumberFormatException during
                    // get(). The response is passed through TaskFunction and then flat-mapped into
                    // the data source by ResponseMapper2.
                    onDemand.api.getRecommendations(
                        search.profileId,
                        onDemand.session.getUserId(),
                        search.params["recommendation_type"] as String?,
                        search.params["facets"] as String?,
                        (search.params["offset"] as String?)?.toInt(),
                        search.getParam("length")?.toInt(),
                        search.params["regions"] as String?
                    ).map(TaskFunction(3, onDemand, search)).flatMap(
                            ResponseMapper2(items, 13) as io.reactivex.rxjava3.functions.Function<Any, Observable<Any>>)
                }
            }
        }
        4 -> {
            val model = payload as SeriesOptionsRepository
            val sid = extra as String
            val series = RecordingManager.getSeriesRecording(sid)
            // A missing series recording or missing channel ids gives an empty list rather than a
            // failure.
            val channels = series?.channelIds?.toList() ?: emptyList<String>()
            val seriesChannels = model.getSeriesChannels(sid, false)
            val savedChannels = Observable.just(channels).flatMap(
                SeriesChannelsMapper(model)
            )

            // Channels from the repository and those saved on the recording are merged and
            // de-duplicated by the key ChannelIdExtractor returns, so if one source emits A and B
            // and the other B and C, the list holds A, B and C once each.
            val mapped = Observable.merge(seriesChannels, savedChannels).distinct(ChannelIdExtractor).toList().map(
                DispatchingMapper(model, 2)
            )
            // The collected channel list is then flat-mapped together with the series id and the
            // series recording, which may be null.
            SingleFlatMap(mapped, PcdStepFunction(2, sid, series) as io.reactivex.rxjava3.functions.Function<Any, Single<Any>>)
        }
        5 -> {
            val type = MediaSessionType.MULTIVIEW
            val activity = payload as Activity

            // The media session is created as soon as get() runs, with the container taken from
            // the EPG binding passed as extra.
            val create = MediaSessionFactory.create(
                activity,
                (extra as EpgScreenBinding).container,
                "MultiViewPlaybackController",
                type
            )

            // Disposing the subscription runs SessionDisposer on this session, so the session's
            // lifetime follows the subscriber's.
            Observable.just(create).doOnDispose(SessionDisposer(create, 12))
        }

       6  -> {

            val binder = payload as BadgeBinder
            val content = extra as ContentData
            val provider = binder.provider
            val contentType = content.type
            val info: BadgeInfo

            // Recordings and recording groups derive their airing status from all shared airings
            // of the content; any other content uses its own program and times.
            if (contentType == ContentData.Type.RECORDING || contentType == ContentData.Type.RECORDING_GROUP) {
                info = BadgeInfo(0)
                var live = false
                var onNow = false
                var upcoming = false
                var hasVod = false
                var ended = false

                // Full shared assets are used when present; otherwise the search-hit references
                // are checked against the current time.
                if (content.getSharedRefAssets().isNotEmpty()) {
                    // a finished recording of this content means it is no longer shown as upcoming
                    val hasFinishedRecording = RecordingUtils.getRecordings(content.id).any {
                        RecordingUtils.isRecorded(it)
                    }
                    for (asset in content.getSharedRefAssets()) {
                        if ("program".equals(asset.refType, ignoreCase = true)) {
                            // Live needs an airing that is on now and whose program is flagged
                            // live; on_now covers an airing that is on now with a non-live
                            // program.
                            live = live || (asset.isOnNow() && asset.program?.is_live == true)
                            val program = asset.program
                            onNow = onNow || (program != null && !program.is_live && asset.isOnNow())
                            // Once a finished recording exists, upcoming stays false for every
                            // asset; otherwise it is true if any program airing is upcoming.
                            upcoming = !hasFinishedRecording && (upcoming || asset.isUpcoming())
                            ended = ended || asset.hasEnded()
                        } else if ("vod".equals(asset.refType, ignoreCase = true)) {
                            hasVod = true
                        }
                    }
                } else {
                    val now = TimeUtils.currentTimeSeconds()
                    for (ref in content.getSharedRefSearchHitsAssets()) {
                        if ("program".equals(ref.ref_type, ignoreCase = true)) {
                            // The on-now window includes start_time and excludes end_time; with
                            // start 100, end 200 and now 200 the airing is neither on now nor
                            // ended, because ended needs end_time below now.
                            onNow = onNow || (ref.start_time <= now && now < ref.end_time)
                            upcoming = upcoming || ref.start_time > now
                            ended = ended || ref.end_time < now
                        } else if ("vod".equals(ref.ref_type, ignoreCase = true)) {
                            hasVod = true
                        }
                    }
                }

                // Status priority is live, then on_now, then upcoming; upcoming is set only when
                // no VOD reference and no ended airing exist, and otherwise the status is left
                // unset.
                if (live) {
                    info.airingStatus = "live"
                } else if (onNow) {
                    info.airingStatus = "on_now"
                } else if (upcoming && !hasVod && !ended) {
                    info.airingStatus = "upcoming"
                }
                provider.applyRecordingInfo(info, content)

                // Asset ids come from the same list the airing flags used, so both look at the
                // same set of airings.
                val assetIds = if (content.getSharedRefAssets().isNotEmpty()) {
                    content.getSharedRefAssets().map { it.id }
                } else {
                    content.getSharedRefSearchHitsAssets().map { it.ref_id }
                }
                // Program ids come from the recordings stored under the content's shared id;
                // recordings that cannot be found or have no program id are dropped.
                val programIds = RecordingManager.recordingStorage.getRecordingIds(content.getSharedId())
                    .map { RecordingManager.getRecording(it) }
                    .mapNotNull { it?.program_id }

                // pick the most recently created recents entry among the recorded assets
                var shared: RecentsItem? = null
                // Only assets that also have a recording are considered; because the comparison is
                // strictly greater, the first entry found wins a tie on creation time.
                for (id in assetIds.intersect(programIds)) {
                    val item = provider.recents.getItem(id)
                    if (item != null && (shared == null || item.item.creation_time.toLong() > (shared.item?.creation_time ?: 0L))) {
                        shared = item
                    }
                }

                // Without a match among recorded assets, the recents entry is looked up by the
                // content id and then by the shared id.
                if (shared == null) {
                    shared = provider.recents.getItem(content.id)
                    if (shared == null) {
                        shared = provider.recents.getItem(content.getSharedId())
                    }
                }

                if (shared != null) {
                    val sheet = shared.item

                    // Any exception while converting the stored position or duration leaves that
                    // field at 0 instead of failing the badge.
                    info.progress = try {
                        sheet.current_stream_position.toInt()
                    } catch (e: Exception) {
                        0
                    }

                    info.duration = try {
                        sheet.duration.toInt()
                    } catch (e: Exception) {
                        0
                    }
                }

                // The new flag and watched state are applied last in this branch, after recording
                // info and progress.
                BadgeInfoProvider.applyNewFlag(info, content)
                info.isWatched = RecordingUtils.isWatched(content.recording)
            } else {
                // For non-recording content only the content's own program decides the status:
                // live, then on_now, then upcoming, else none.
                info = BadgeInfo(0)
                if (content.isOnNow() && content.program?.is_live == true) {
                    info.airingStatus = "live"
                } else {
                    val program = content.program
                    if (program != null && !program.is_live && content.isOnNow()) {
                        info.airingStatus = "on_now"
                    } else if (content.isUpcoming()) {
                        info.airingStatus = "upcoming"
                    }
                }

                BadgeInfoProvider.applyNewFlag(info, content)
                info.isWatched = RecordingUtils.isWatched(content.recording)
                // Here recording info is applied after the new flag and watched state, the reverse
                // of the recording branch above.
                provider.applyRecordingInfo(info, content)

                // When progress is hidden, duration and progress keep whatever values BadgeInfo
                // starts with.
                if (!ClientUtils.isProgressHidden()) {
                    val length: Long
                    val position: Long
                    if (content.isRecording()) {
                        val recording = content.recording
                        // A recording's length is its end minus its start time, so start 1000 and
                        // end 4600 gives 3600; in all three cases the position comes from the
                        // stored playback position for the content id.
                        length = (recording.end_time - recording.start_time).toLong()
                        position = ClientUtils.getPlaybackPosition(content.id).toLong()
                    } else {
                        val program = content.program
                        if (program != null) {
                            length = program.duration.toLong()
                            position = ClientUtils.getPlaybackPosition(content.id).toLong()
                        } else {
                            length = content.duration.toLong()
                            position = ClientUtils.getPlaybackPosition(content.id).toLong()
                        }
                    }
                    info.duration = length.toInt()
                    info.progress = position.toInt()
                }
            }

            // The badge is fully computed during get(), and the Single only emits the finished
            // result.
            Single.just(info)
        }

        else -> {
            // Any kind outside 0 to 6 lands here, so the payload must be a SeriesContent.
            val series = payload as SeriesContent

            // With a first content item the result is an episode built from it carrying the inline
            // options from extra; otherwise the series itself is returned and extra is never read.
            if (series.firstContent != null) {
                val builder = EpisodeContent.EpisodeBuilder(series.firstContent)
                builder.setInlineOptions(extra as InlineOptions)
                Single.just(EpisodeContent(builder))
            } else {
                Single.just(series)
            }
        }
    }

}
}
