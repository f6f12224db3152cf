/*
 * Implements one RxJava Function whose behaviour depends on kind, with context holding the object
 * each branch reads or updates. The branches cover several jobs: signalling recents refreshes,
 * recovering from EAS alert errors, building a recording PlaybackSessionModel and validating
 * catchup. Others update stream-session heartbeats, filter episodes by availability, pad channel
 * search results, and map pages for several ContentDataSource types, setting hasMore before
 * emitting items. Some branches return plain values for map, while others return Observable,
 * Single or Completable for flatMap-style operators. Input and context are cast unchecked, so each
 * kind must be paired with its matching types.
 */
package app.content3

import android.content.Context
import app.alerts.StatsListener as EasAlertListener
import app.blackout.BlackoutSourceFunction
import app.di2.AppComponent
import io.reactivex.rxjava3.core.Observable as Observable2
import io.reactivex.rxjava3.core.Single as Single2
import app.dispatch3.TaskDispatcher
import io.reactivex.rxjava3.functions.Function as Function2
import app.media.session3.ThumbnailSource
import app.playback.PlaybackSessionModel
import app.resources.LogHelper
import app.search.SearchPage
import app.series.EpisodeLists
import app.series.SeriesSeasonProvider
import app.streamsession.StreamSession
import app.ui2.ChannelContent
import app.ui2.ProgramSearchLoader
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.aggregator.rest.AggregatorTileListResponse
import com.symerex.client.connect.core.datasources.CatchupDataSource
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.datasources.ContentDataMapper
import com.symerex.client.connect.core.datasources.ContentDataSource
import com.symerex.client.connect.core.datasources.MarketingTilesDataSource
import com.symerex.client.connect.core.datasources.ProfileRecommendationsDataSource
import com.symerex.client.connect.core.datasources.RecordingsDataSource
import com.symerex.client.connect.core.datasources.SearchResultDataSource
import com.symerex.client.connect.core.datasources.VodByIdsDataSource
import com.symerex.client.connect.core.epg.Channel
import com.symerex.client.connect.core.epg.EpgUtils
import com.symerex.client.connect.core.log.AppLogger
import com.symerex.client.connect.core.media.constants.MediaConstants
import com.symerex.client.connect.core.media.playflow.PlaybackResolverException
import com.symerex.client.connect.core.media.streammanager.StreamSession as StreamSessionState
import com.symerex.client.connect.core.recording.RecordingManager
import com.symerex.client.connect.core.recording.RecordingUtils
import com.symerex.client.connect.core.ui.alert.ErrorType
import com.symerex.client.connect.core.ui.alert.SimpleException
import com.symerex.client.connect.core.util.ContentRefUtils
import com.symerex.client.connect.core.util.Result2
import com.symerex.client.rest.data.Recording
import com.symerex.client.rest.data.SearchDetailsResponse
import com.symerex.client.rest.data.SearchHitDetails
import com.symerex.client.rest.data.SeriesData
import com.symerex.client.rest.data.sharedref.SharedRef
import com.symerex.client.util.StringUtils
import com.symerex.client.util.TimeUtils
import com.symerex.platform.core.dto.StreamCounterResponse
import io.reactivex.rxjava3.core.Completable
import java.util.LinkedList

class ResponseMapper2(
    val context: Any?,
    val kind: Int
): Function2<Any, Any> {

    /**
     * Only the Context is kept and kind 6 is fixed; thumbnailSource is not stored.
     */
    constructor(thumbnailSource: ThumbnailSource, context: Context): this(context, 6) {}

    override fun apply(input: Any): Any {
        when (kind) {

            0 -> {
                val results = input as List<*>
                // The list passes through unchanged; the only side effect is emitting true on
                // recordingSubject when it is set.
                val subject = (context as RecentsRepositoryImpl).recordingSubject
                if (subject != null) subject.onNext(true)
                return results
            }

            1 -> {
                val error = input as Throwable
                val listener = context as EasAlertListener
                AppLogger.get().error("TVEASAlertListener", "could not render alert: {}", error)
                val editor = listener.preferences.editor
                // last_eas_alert_id is overwritten and a completed Completable is returned, so the
                // render error is logged but not passed downstream.
                editor.putString("last_eas_alert_id", "")
                editor.apply()
                return Completable.complete()
            }

            2 -> {
                val content = input as ContentData
                val response = context as PlaybackSessionModel
                // The same series content is stored as both catchupContent and seriesContent on
                // the model handed in by kind 3, and that model is returned.
                response.catchupContent = content
                response.seriesContent = content
                return response
            }

            3 -> {
                val content = input as ContentData?

                if (content == null || content.recording == null) {
                    // Missing content or a missing recording ends the stream with an error instead
                    // of building a session.
                    return Observable2.error<PlaybackSessionModel>(IllegalStateException("No recording or program" + "found!"))
                }

                // Build the initial PlaybackSession
                val playback = PlaybackSessionModel()
                playback.mediaType = MediaConstants.MEDIA_TYPE.RECORDING
                // channelContent and recordingContent both point to the incoming content, while
                // programContent is set only when a program is attached.
                playback.channelContent = content

                val program = content.program
                if (program != null) {
                    playback.programContent = ContentDataMapper.fromProgram(program)
                }

                playback.recordingContent = content

                val recording = content.recording
                if (recording != null) {
                    AppLogger.get().programInfo.update(recording, "recording")

                    // Both checks run in order, so a recording that counts as both airing and
                    // recorded ends with the recorded label, which is written last. Movie or show
                    // depends on whether category contains "movies".
                    if (RecordingUtils.isAiring(recording)) {
                        AppLogger.get().programInfo.ContentType =
                            if (recording.category.contains("movies")) "Live - Recording (Movie)"
                            else "Live - Recording (Show)"
                    }

                    if (RecordingUtils.isRecorded(recording)) {
                        AppLogger.get().programInfo.ContentType =
                            if (recording.category.contains("movies")) "Recording (Movie)"
                            else "Recording (Show)"
                    }
                }

                // Resolve the series data first when the content refers to one
                if (StringUtils.hasText(content.seriesId)) {
                    // With a series id, the session is emitted only after the series fetch,
                    // through map with kind 2; without one, it is emitted at once.
                    val ref = content.seriesId
                    return ContentRefUtils.fetchContentByRef(
                        ref, "series", null, false, null)
                        .map(ResponseMapper2(playback, 2)).toObservable()
                }
                else {
                    return Observable2.just(playback)
                }
            }

            4 -> {
                val success = input as Boolean
                val result = context as Result2<*>
                // A true input with a Success result throws PlaybackResolverException code 7
                // carrying the content. A false input returns the Success value as ContentData.
                if (success && result is Result2.Success<*>) {
                    val data = result.value as ContentData
                    throw PlaybackResolverException(7, data)
                }
                return (result as Result2.Success<*>).value as ContentData
            }

            5 -> {
                val result = input as Result2<*>
                val catchupContent = context as ContentData

                // Catchup is accepted only when the lookup succeeded and the Recording status is
                // not "error"; a failed result or an error status throws code 5 with the catchup
                // content.
                if ((result is Result2.Success<*>) &&
                            "error" != (result.value as Recording).recording_status) {
                    return catchupContent
                }

                AppLogger.get().debug("NET003DEBUG", "Could not acquire valid catchup, recording object " +
                        "returned == {}", result)
                throw PlaybackResolverException(5, catchupContent)
            }

            6 -> {
                val response = input as PlaybackSessionModel
                // Delegates to ThumbnailSource.create with the stored Context and converts its
                // result to an Observable.
                return ThumbnailSource.create((context as Context), response).toObservable()
            }

            7 -> {
                val response = input as StreamCounterResponse
                val session = (context as StreamSession)

                // Update the keep-alive interval
                AppLogger.get().debug("SymerexStreamSession", "Success response, new keep_alive_time" +
                        " == {}", response.keepAliveTime)

                // keepAliveTime must be non-null or the !! throws. Zero or negative values fall
                // back to 180000, so 0 gives 180000 and 60000 stays 60000.
                session.heartbeatInterval =
                    if (response.keepAliveTime!! > 0L) response.keepAliveTime!!
                    else 180000L // default of 3 minutes

                val urlSigning = response.urlSigning
                // The signing key replaces sessionId only when it has text and differs from the
                // current one, so a blank or repeated key leaves the id unchanged and skips the
                // log.
                if (urlSigning != null && StringUtils.hasText(urlSigning.key)) {
                    if (urlSigning.key != session.sessionId) {
                        AppLogger.get().debug("SymerexStreamSession", "ATS URL encryption key " +
                                "received, updated the existing key")
                        session.sessionId = urlSigning.key
                    }
                }

                // The emitted Success carries the sessionId after any replacement above.
                val sessionId = session.sessionId
                return Single2.just(
                    StreamSessionState.Status.Success(sessionId))
            }

            8 -> {
                val seasonEpisodes = input as List<ContentData>
                val provider = context as SeriesSeasonProvider
                val manager = AppManager.dependencies.getEpgDmaManager()

                // Keeps, in order, the episodes the EPG DMA manager reports available against the
                // provider's availabilityCache; the second list given to EpisodeLists is always
                // empty here.
                val goodEpisodes = ArrayList<ContentData>()

                for (episode in seasonEpisodes) {
                    if (manager.isAvailable(episode, provider.availabilityCache)) {
                        goodEpisodes.add(episode)
                    }
                }

                return EpisodeLists(goodEpisodes, emptyList())
            }

            9 -> {
                val channelContents = input as MutableList<ChannelContent>
                val loader = (context as ProgramSearchLoader)

                // Collect the ids of the channels that already have an entry
                val hasProgram = HashSet<Any?>()
                // The set makes each later membership check constant time, and duplicate channel
                // ids collapse into one entry.
                for (content in channelContents) hasProgram.add(content.channel.id)

                // The cast requires getChannelList to return an ArrayList.
                val allChannels = AppManager.dependencies.getEpgRepository()
                    .getChannelList() as ArrayList<Channel>

                // Guarantee inclusion of all channels in the final search result
                for (channel in allChannels) {
                    if (hasProgram.contains(channel.id)) continue
                    // Each channel without a hit gets a generated TBA program appended after the
                    // real hits. The list therefore holds hits first, then filler channels in
                    // channel-list order.
                    val contentData = ContentDataMapper.fromProgram(
                        EpgUtils.createTbaProgram(TimeUtils.roundedTime(30), 1800L, channel.id))
                    channelContents.add(ChannelContent(channel, contentData))
                }

                // The input list itself is mutated and stored on the loader, so the loader and
                // downstream share the same instance.
                loader.programs = channelContents
                return channelContents
            }

            10 -> {
                val tiles = input as AggregatorTileListResponse.Tiles

                // A label tile goes first, followed by the tile items
                val mappedResults = ArrayList<ContentData>()
                // The label is built from tile_name with a null second argument, so N tile items
                // give N+1 emitted items.
                mappedResults.add(ContentDataMapper.fromLabel(tiles.tile_name, null))

                for (rawItem in tiles.tile_items) {
                    val mappedItem = ContentDataMapper.fromTile(rawItem)
                    mappedResults.add(mappedItem)
                }

                return Observable2.fromIterable(mappedResults)
            }

            11 -> {
                val response = input as SearchDetailsResponse
                val source: ContentDataSource<*> = context as CatchupDataSource
                // Example for the hasMore rule below: a total of 50, 20 hits and an offset of 20
                // give 50 > 40, so more pages remain. An empty page always stops paging.
                AppLogger.get().info("CatchupDataSource", "Got {} hits",
                    response.hits.size)

                // More pages exist while the hits so far don't reach the reported total
                source.hasMore = !response.hits.isEmpty()
                        && response.total > response.hits.size + source.offset

                return Observable2.fromIterable(response.hits)
            }

            12 -> {
                val tiles = input as AggregatorTileListResponse.Tiles
                val source = (context as MarketingTilesDataSource)

                // hasMore is cleared before the items are checked, so marketing tiles always load
                // as a single page, whether they succeed or fail.
                source.hasMore = false

                if (StringUtils.hasElements(tiles.tile_items)) {
                    return Observable2.fromIterable(tiles.tile_items)
                }
                else {
                    // An empty tile list becomes a DATA_ERROR with a localized message rather than
                    // an empty stream.
                    return Observable2.error<Any>(
                        SimpleException(ErrorType.DATA_ERROR,
                            source.localizedStrings.getString(2132018271)))
                }
            }

            13 -> {
                val result = input as SearchPage
                val source: ContentDataSource<*> = context as ProfileRecommendationsDataSource

                // hasMore is copied from the page as is, so an empty page emits nothing but keeps
                // whatever hasMore the page reported.
                source.hasMore = result.hasMore
                val resultItems = result.items

                return if (StringUtils.hasElements(resultItems)) {
                    Observable2.fromIterable(resultItems)
                }
                else {
                    Observable2.empty<ContentData>()
                }
            }

            14 -> {
                val recordings = input as List<*>
                val source = (context as RecordingsDataSource)

                // A null recordingCursor counts as having no more pages. Each list from
                // fetchEpisodeRecordingsWithSeriesData is then flattened into single emissions.
                source.hasMore = source.recordingCursor?.hasMorePages() ?: false
                // The recordings with their series (the recorded series list)
                return RecordingManager.fetchEpisodeRecordingsWithSeriesData(recordings as List<Recording>).flatMapIterable { it }
            }

            15 -> {
                val items = input as SearchPage
                val source: ContentDataSource<*> = context as SearchResultDataSource

                // hasMore is first copied from the page, then forced false when the items are
                // empty. Unlike kind 13, an empty page always ends paging here.
                source.hasMore = items.hasMore
                val results = items.items
                val sourceData: Observable2<ContentData>

                if (StringUtils.isEmpty(results)) {
                    source.hasMore = false
                    sourceData = Observable2.empty()
                }
                else {
                    sourceData = Observable2.fromIterable(results)
                }

                return sourceData
            }

            16 -> {
                val page = input as SearchPage
                (context as VodByIdsDataSource).hasMore = false

                // hasMore is cleared before any check, so VodByIds results always form a single
                // page.
                val pages = arrayOf<Any?>(page)
                return if (!StringUtils.hasEntries(pages) || pages[0] == null) {
                    Observable2.error<Any>(SimpleException(ErrorType.DATA_ERROR))
                }
                else {
                    Observable2.fromIterable(page.items)
                }
            }

            17 -> {
                val seriesItems = input as List<SeriesData>
                val recordings = (context as List<Any>)

                // Nothing to match the recordings against without series data
                if (StringUtils.isEmpty(seriesItems)) {
                    return Observable2.empty<Any>()
                }

                // Series are indexed by id, and with duplicate ids the last one wins. The same map
                // feeds both the TaskDispatcher filter (kind 18) and the BlackoutSourceFunction
                // map (kind 2) applied to each recording.
                val itemsById = HashMap<String, SeriesData>()
                for (item in seriesItems) {
                    itemsById.put(item.id, item)
                }

                return Observable2.fromIterable(recordings)
                    .filter(TaskDispatcher(itemsById, 18))
                    .map(BlackoutSourceFunction(itemsById, 2))
            }

            18 -> {
                val details = input as SearchHitDetails
                // When the hit has a shared_ref and the queue is not empty, the head of the shared
                // LinkedList is popped. Successive calls therefore consume the refs in order;
                // otherwise the hit maps from its search result.
                if (details.result.shared_ref != null) {
                    val sharedRefs = context as LinkedList<SharedRef>
                    if (sharedRefs.size > 0) {
                        return ContentDataMapper.fromSharedRef(sharedRefs.pop())
                    }
                }
                // The !! turns a null mapping into a NullPointerException.
                return ContentDataMapper.fromSearchResult(details.result)!!
            }

            else -> {
                // Every unlisted kind, including negative ones, logs startup and re-emits the
                // whole input list as a single item.
                val currentWindows = input as List<*>
                LogHelper.ToastStrings.logStartup()
                return Observable2.just(currentWindows)
            }
        }
    }
}
