/*
 * Implements an RxJava Function whose conversion is chosen by an integer code, serving many stages
 * of content loading and playback. Each branch casts the element to its expected type. Some
 * branches return values directly, while others return Single, Observable or Maybe sources for
 * flattening operators. The branches extract lists from responses, resolve a playback session
 * through its series, check recording blackouts, and prefer a playable recording over an
 * unplayable program. They also classify content into indexed media types, fetch shared ref
 * details, and turn errors into empty sources, NotLoaded or error objects. Result2 is used under
 * the name Monitor, and Success is the only case whose value is read.
 */
package app.content3

import app.playback.PlaybackSessionModel
import app.playback.PlaybackSessionProvider
import app.ui2.ChannelContent
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.aggregator.rest.Tile
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.datasources.ContentDataMapper
import com.symerex.client.connect.core.datasources.ContentDataSource
import com.symerex.client.connect.core.datasources.ContentDataSourceFactory
import com.symerex.client.connect.core.datasources.ChannelIdQuery as ContentRequest
import com.symerex.client.connect.core.log.AppLogger
import com.symerex.client.connect.core.media.MediaPlaybackHelper
import com.symerex.client.connect.core.media.blackout.BlackoutAPI
import com.symerex.client.connect.core.parental.ParentalControls
import com.symerex.client.connect.core.recording.RecordingUtils
import com.symerex.client.connect.core.ui.alert.ErrorType
import com.symerex.client.connect.core.ui.alert.SimpleException
import com.symerex.client.connect.core.util.ContentRefUtils
import com.symerex.client.connect.core.util.ClientUtils
import com.symerex.client.connect.core.util.Result2 as Monitor
import com.symerex.client.rest.MobiErrorException
import com.symerex.client.rest.data.NetworkData
import com.symerex.client.rest.data.OfferDetailsResponse
import com.symerex.client.rest.data.ProgramResponse
import com.symerex.client.rest.data.RecentsResponse
import com.symerex.client.rest.data.SearchHitDetails
import com.symerex.client.rest.data.SearchSuggestionResponse
import com.symerex.client.rest.data.SeriesResponse
import com.symerex.client.rest.data.VideoOnDemandResponse
import com.symerex.client.rest.data.sharedref.SharedRef
import com.symerex.client.rest.data.sharedref.SharedRefDetailsResponse
import com.symerex.client.util.StringUtils
import content.ContentPlayback
import app.di2.AppComponent
import app.lineup.LineupUtils
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.functions.Function
import media.MediaTypes
import app.series.RecordingAwareEpisodeSource as ContentTypes
import app.content3.ResponseMapper2 as ResolveOfferMapper

/**
 * Codes 0 to 24 have their own branch. Any other code maps a VideoOnDemandResponse to an
 * Observable of its inventories.
 */
class ResponseMapper(@JvmField val mMapperType: Int) : Function<Any, Any> {

    constructor(stateProvider: PlaybackSessionProvider) : this(1)

    override fun apply(o: Any): Any {
        when (mMapperType) {
            0 -> {
                val recentsResponse = o as RecentsResponse
                // Returns the recents list items of the response as they are.
                return recentsResponse.recentlist_items
            }
            // When the session's content has a series id, the series is fetched by ref and the
            // result is mapped by ResolveOfferMapper, which carries the session and code 2.
            // Otherwise the unchanged session is wrapped in Single.just.
            1 -> {
                val pSession = o as PlaybackSessionModel
                val content = pSession.content

                return if (StringUtils.isNotEmptyString(content.seriesId)) {
                    ContentRefUtils
                            .fetchContentByRef(content.seriesId, "series", null, false, null)
                            .map(ResolveOfferMapper(pSession, 2))
                } else {
                    Single.just(pSession)
                }
            }
            2 -> {
                val offer = o as OfferDetailsResponse
                return offer.offers
            }
            3 -> {
                val monitor = o as Monitor<*>
                // The input must be a Success holding ContentData with a recording; any other
                // Monitor fails with ClassCastException.
                val recording = ((monitor as Monitor.Success<*>).value as ContentData).recording
                val channel = AppManager.dependencies.getEpgRepository()
                        .getChannel(recording.channel_id)
                // the blackout window runs until the end of the recording's post roll
                val blackoutCheck = if (ClientUtils.isChannelBlackedOut(channel)) {
                    // An empty post_roll_duration counts as 0, while a non-numeric value throws
                    // NumberFormatException. For example, end_time 1000 with a post roll of "120"
                    // gives an end of 1120.
                    val postRoll = if (StringUtils.isNotEmptyString(recording.post_roll_duration))
                        Integer.parseInt(recording.post_roll_duration) else 0
                    val endTime = recording.end_time + postRoll
                    BlackoutAPI().checkBlackout(channel, recording.recording_start_time, endTime)
                } else {
                    // A channel that is not blacked out skips the check and reports false.
                    Single.just(false)
                }
                // ResolveOfferMapper with code 4 combines the boolean result with the monitor.
                return blackoutCheck.map(ResolveOfferMapper(monitor, 4))
            }
            // Only content that has a program the active filter cannot play looks for a recording.
            // Everything else is passed on unchanged in Single.just.
            4 -> {
                val contentData = o as ContentData
                val filter = if (MediaPlaybackHelper.isInHomeMode()) MediaPlaybackHelper.homeFilter else MediaPlaybackHelper.defaultFilter
                val program = contentData.program
                if (program != null && !filter.isPlayable(contentData)) {
                    var recording = RecordingUtils.getRecordingForProgram(program.id)
                    // A recording that is not playable is treated as missing.
                    if (recording == null || !RecordingUtils.isRecordingPlayable(recording)) {
                        recording = null
                    }
                    // The recording must also be available for this program under the same filter
                    // before it replaces the original.
                    if (recording != null && filter.isRecordingAvailable(recording, program)) {
                        AppLogger.getInstance().debug("e", "Playing recording instead of original item.")
                        return ContentPlayback.getRecordingForPlayback(contentData)
                    }
                }
                return Single.just(contentData)
            }
            5 -> {
                val e = o as Throwable
                // Any error becomes NotLoaded, so the stream continues instead of failing.
                return Monitor.NotLoaded
            }
            6 -> {
                val monitor = o as Monitor<*>
                // Unwraps the value of a Success; every other state yields null.
                return (if (monitor is Monitor.Success<*>) monitor.value as ContentData? else null) as Any
            }
            // Classifies content into an index for IndexedContent. The checks run in order, and
            // the first match wins.
            7 -> {
                val contentData = o as ContentData
                val mediaContentType : Int
                // Channel content or linear media gives -1, even when refType is vod.
                if(MediaTypes.isChannelContent(contentData.kind) ||  LineupUtils.hasLinearMedia(contentData)){
                    mediaContentType = -1
                } else if("vod".equals(contentData.refType, ignoreCase = true)){
                    mediaContentType = 1
                }
                else if(contentData.isLive){
                    mediaContentType = when {
                        RecordingUtils.hasCompletedRecording(contentData) -> 2
                        RecordingUtils.hasOngoingRecording(contentData) -> 5
                        else -> -1
                    }
                }
                else if(contentData.isSeries){
                    mediaContentType = 3
                }
                else if(ContentData.Type.PROGRAM == contentData.type && contentData.isReferenced){
                    mediaContentType = 4
                }
                else{
                    mediaContentType = -1
                }
                return ContentTypes.IndexedContent(mediaContentType, contentData)
            }
            8 -> {
                val episodeIds = o as List<*>
                // Joins the ids with commas into one request for the active profile, so ["a", "b"]
                // becomes "a,b".
                return ContentRefUtils.fetchSharedRefDetails(StringUtils.join(",", episodeIds),
                        AppManager.dependencies.getProfileManager().activeProfileId, null, false)
            }
            9 -> {
                val e = o as Throwable
                // An error becomes an empty Maybe, which completes without a value.
                return io.reactivex.rxjava3.core.Maybe.empty<Any>()
            }
            10 -> {
                // Maps the search hit's program to ContentData and pairs it with the channel found
                // by the program's channel_id.
                val data = ContentDataMapper.fromProgram((o as SearchHitDetails).result.program)
                val epgEntry = AppManager.dependencies.getEpgRepository()
                        .getChannel(data.program.channel_id)
                return ChannelContent(epgEntry, data)
            }
            11 -> {
                val tile = o as Tile
                return ContentDataMapper.fromTile(tile)
            }
            12 -> {
                val e = o as Throwable
                // An error becomes an empty Observable.
                return Observable.empty<Any>()
            }
            13 -> {
                val programResponse = o as ProgramResponse
                // Emits each program of the response separately.
                return Observable.fromIterable(programResponse.programs)
            }
            14 -> {
                // A null response or empty inventories yields an empty Observable; otherwise each
                // series is mapped and emitted.
                val seriesResponse = o as SeriesResponse?
                val filteredList = ArrayList<ContentData>()
                if (seriesResponse != null) {
                    if (StringUtils.isNotEmptyList(seriesResponse.inventories)) {
                        for (seriesData in seriesResponse.inventories) {
                            filteredList.add(ContentDataMapper.fromSeries(seriesData))
                        }
                    }
                }
                return Observable.fromIterable(filteredList)
            }
            15 -> {
                // A null response or no shared refs yields an empty list; otherwise each shared
                // ref is mapped in order.
                val sharedRefsResponse = o as SharedRefDetailsResponse?
                val filteredList = ArrayList<ContentData>()
                if (sharedRefsResponse != null) {
                    if (StringUtils.isNotEmptyList(sharedRefsResponse.shared_refs)) {
                        for (childRef in sharedRefsResponse.shared_refs) {
                            filteredList.add(ContentDataMapper.fromSharedRef(childRef))
                        }
                    }
                }
                return filteredList
            }
            16 -> return ContentDataMapper.fromSharedRef(o as SharedRef)
            17 -> return ParentalControls.checkParentalLock(o as ContentData)
            18 -> {
                val e = o as Throwable
                // Uses the same error fallback as code 5.
                return Monitor.NotLoaded
            }
            19 -> {
                val monitor = o as Monitor<*>
                // Anything other than Success throws SimpleException with MEDIA_ERROR, which fails
                // the stream.
                if (monitor !is Monitor.Success<*>) {
                    throw SimpleException(ErrorType.MEDIA_ERROR, "Failed to get program details")
                }
                return monitor.value as ContentData
            }
            20 -> {
                val throwable = o as Throwable
                // Maps the error through getForError rather than getForHttpError.
                return MobiErrorException.getForError(throwable)
            }
            21 -> {
                val contentData = o as ContentData
                // shared refs without resolved children are fetched again with their details
                if ("shared_ref" == contentData.refType && StringUtils.isEmptyList(contentData.getChildren())) {
                    val sharedRefSource: ContentDataSource<*> =
                            ContentDataSourceFactory.createSource2(ContentDataSource.Type.SHARED_REF_DETAILS)
                    // Queries the details source with a ContentRequest built from the content id.
                    // Other content is emitted unchanged in Observable.just.
                    return (sharedRefSource as ContentDataSource<ContentRequest>).fetch(ContentRequest(contentData.id))
                }
                return Observable.just<ContentData>(contentData)
            }
            22 -> {
                val throwable = o as Throwable
                return Observable.empty<Any>()
            }
            23 -> {
                val networks = o as List<*>
                // Returns the first network, or null for an empty list.
                return (if (StringUtils.isNotEmptyList(networks)) networks[0] as NetworkData? else null) as Any
            }
            24 -> {
                val suggestionResponse = o as SearchSuggestionResponse
                // Collects the suggestion names in response order; a response without suggestions
                // gives an empty list.
                val stringList = ArrayList<String>()
                if (StringUtils.isNotEmptyList(suggestionResponse.search_suggestions)) {
                    for (item in suggestionResponse.search_suggestions) {
                        stringList.add(item.name)
                    }
                }
                return stringList
            }
            else -> {
                val mediaServiceDataResponse = o as VideoOnDemandResponse?
                return if (mediaServiceDataResponse != null) {
                    // A null response or empty inventories yields an empty Observable.
                    if (StringUtils.isNotEmptyList(mediaServiceDataResponse.inventories))
                        Observable.fromIterable(mediaServiceDataResponse.inventories)
                    else Observable.empty()
                } else
                    Observable.empty()
            }
        }
    }
}
