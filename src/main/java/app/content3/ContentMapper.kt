/*
 * Implements one RxJava Function whose conversion is chosen by the integer code given at
 * construction, so a single class serves many operator stages. Each branch casts the incoming
 * element to the type it expects. It then returns either a plain value or a reactive source for
 * the caller to flatten. The branches cover error fallbacks, resolving a content item to one
 * playable reference, building season lists, refreshing recordings, sorting and grouping episodes,
 * and wrapping results in search pages. No state is kept between calls, so the input and static
 * helpers decide every result, and a mismatched code and input fails with ClassCastException.
 */
package app.content3

import app.content.ContentAvailability
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.aggregator.rest.AggregatorTileListResponse
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.datasources.ContentDataMapper
import com.symerex.client.connect.core.epg.EpgProgramEntry
import com.symerex.client.connect.core.media.MediaPlaybackHelper
import com.symerex.client.connect.core.media.playflow.PlaybackResolverException
import com.symerex.client.connect.core.parental.ParentalControls
import com.symerex.client.connect.core.recording.RecordingManager
import com.symerex.client.connect.core.recording.RecordingMappers
import com.symerex.client.connect.core.recording.RecordingUtils
import com.symerex.client.connect.core.util.ClientUtils
import com.symerex.client.rest.MobiErrorException
import com.symerex.client.rest.data.ProgramData
import com.symerex.client.rest.data.SearchDetailsResponse
import com.symerex.client.rest.data.SeriesResponse
import com.symerex.client.util.StringUtils
import com.symerex.client.rest.singleOrError
import content.ContentPlayback
import episodes.EpisodeMapper
import grouping.EpisodeGrouper
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.functions.Function
import matching.RecordingMatcher
import org.slf4j.Logger
import app.search.SearchPage
import recordings.RecordingListMapper
import app.seasons.SeasonItem
import series.EpisodeComparators
import app.series.EpisodeLists
import java.util.ArrayList
import java.util.Collections

/**
 * The code is fixed for each instance. Codes 0 to 14 have their own branch, and any other value
 * wraps the input list in a SearchPage.
 */
class ContentMapper(@JvmField val mMapperType: Int) : Function<Any, Any> {
    override fun apply(o: Any): Any {
        when (mMapperType) {
            // errors are swallowed into an empty result
            0 -> {
                val throwable = o as Throwable
                val logger: Logger = RecentsRepositoryImpl.logger
                return Collections.emptyList<Any>()
            }
            1 -> return ContentPlayback.getContentMultipleUrlsForPlayback(o as ContentData, false)
            2 -> return ContentPlayback.startOverContent(o as ContentData, false)
            // Resolves a content item to exactly one playable ContentData, or throws
            // PlaybackResolverException, whose first argument tells why it failed. Shared refs
            // come from the home filter in home mode and from the default filter otherwise.
            3 -> {
                val inputItem = o as ContentData
                var list: List<ContentData>
                if (MediaPlaybackHelper.isInHomeMode()) {
                    list = MediaPlaybackHelper.homeFilter.getSharedRefContents(inputItem, false)
                } else {
                    list = MediaPlaybackHelper.defaultFilter.getSharedRefContents(inputItem, false)
                }
                // An empty first lookup is retried once through the home filter when the user is
                // out of home and the device is not Fire TV.
                if (StringUtils.isEmptyList(list) && ClientUtils.isUserOutOfHome() && !AppManager.isFireTV()) {
                    list = MediaPlaybackHelper.homeFilter.getSharedRefContents(inputItem, false)
                }
                // If nothing is found even after the retry, resolution fails with code 1.
                if (list.isEmpty()) {
                    throw PlaybackResolverException(1, inputItem)
                }
                // Copies the refs before availability filtering; the count of this copy is used
                // only to choose the failure code below.
                val unfilteredList = ArrayList(list)
                val qualifiedContent: List<ContentData>
                // When unsubscribed content is shown, every ref qualifies and no availability
                // check is made.
                if (ClientUtils.isShowUnsubscribedContent()) {
                    qualifiedContent = list
                } else {
                    val availableContent = ArrayList<ContentData>()
                    for (contentData in list) {
                        if (ContentAvailability.isAvailable(contentData))
                            availableContent.add(contentData)
                    }
                    // When no ref is available, the code depends on how many refs existed: a
                    // single unavailable ref gives 9, while three unavailable refs give 2.
                    if (availableContent.isEmpty()) {
                        if (unfilteredList.size <= 1) {
                            throw PlaybackResolverException(9, inputItem)
                        } else {
                            throw PlaybackResolverException(2, inputItem)
                        }
                    }
                    qualifiedContent = availableContent
                }
                var result: List<ContentData> = ArrayList(qualifiedContent)
                // Exactly two refs get a tie-break between a recording and a live program. Any
                // other count except one ends in code 2 below.
                if (result.size == 2) {
                    var recordingSourceRef: ContentData? = null
                    var showInProgressProgram: ContentData? = null
                    var playbackFromRecording = false
                    var delayIsBeyondSlopTime = false

                    for (ref in result) {
                        // Type matching ignores case. If both refs have the same type, the later
                        // one overwrites the earlier.
                        if ("recording".equals(ref.refType, ignoreCase = true)) {
                            recordingSourceRef = ref
                            val rec = ref.recording

                            playbackFromRecording = rec != null && RecordingUtils.isOngoing(rec)
                            // The threshold is read from client config on every call, so a config
                            // change applies to the next resolution.
                            val delaySecs = AppManager.dependencies.getClientConfig().getInt("recording_delay_sec")
                            // A null recording leaves this false. For example, with
                            // recording_delay_sec at 30, a recording delayed 45 seconds sets this
                            // true, so both refs are kept and then fail the single-result check
                            // with code 2.
                            delayIsBeyondSlopTime = rec != null && RecordingUtils.getDelaySeconds(rec) > delaySecs
                        } else if ("program".equals(ref.refType, ignoreCase = true)) {
                            // A program ref counts only while it is live, and a program that is
                            // not live clears any earlier pick.
                            showInProgressProgram = if (RecordingUtils.isProgramLive(ref.program)) ref else null
                        }
                    }

                    // an ongoing recording without enough delay falls back to the airing program
                    if (recordingSourceRef != null && playbackFromRecording && !delayIsBeyondSlopTime && showInProgressProgram != null) {
                        // Replacing the list with the program alone lets the size check below
                        // pass.
                        result = ArrayList(Collections.singletonList(showInProgressProgram))
                    }
                }
                // For example, a recording that is not ongoing plus a live program leaves two
                // items and fails with code 2.
                if (result.size != 1) {
                    throw PlaybackResolverException(2, inputItem)
                }
                return result[0]
            }
            // Builds season items from the first navigator only; any further navigators are
            // ignored.
            4 -> {
                val searchDetailsResponse = o as SearchDetailsResponse
                val seasonList = ArrayList<SeasonItem>()

                // A response without navigators yields an empty list, even when it has hits.
                if (StringUtils.isNotEmptyList(searchDetailsResponse.navigators)) {
                    val navigator = searchDetailsResponse.navigators[0]
                    if (StringUtils.isNotEmptyList(navigator.entries)) {
                        for (navigatorEntry in navigator.entries) {
                            val seasonItem = SeasonItem(navigatorEntry.name, navigatorEntry.count, true)
                            seasonList.add(seasonItem)
                        }
                    } else if (StringUtils.isNotEmptyList(searchDetailsResponse.hits)) {
                        val seasonItem = SeasonItem("", searchDetailsResponse.hits.size, true)
                        seasonItem.selected = false
                        seasonList.add(seasonItem)
                    }
                }

                return seasonList
            }
            // Returns a Completable tied to refreshing the recordings of the item; a null item
            // completes at once.
            5 -> {
                val inputItem = o as ContentData?
                val completable: Completable
                if (inputItem == null) {
                    completable = Completable.complete()
                } else if (RecordingManager.useSharedRefs) {
                    val ids: List<String?>
                    // Only shared_ref items contribute ids, taken from the children marked as
                    // referenced. Any other ref type gives an empty id list, so the Completable
                    // completes without making requests.
                    if (!"shared_ref".equals(inputItem.refType, ignoreCase = true)) {
                        ids = Collections.emptyList()
                    } else {
                        val referencedIds = ArrayList<String?>()
                        for (child in inputItem.getChildren()) {
                            if (child.isReferenced()) {
                                referencedIds.add(child.id)
                            }
                        }
                        ids = referencedIds
                    }
                    // Each id becomes a Single through ID_TO_SINGLE. The Completable completes
                    // after all of them succeed and fails on the first error.
                    completable = Completable.fromObservable(
                            Observable.fromIterable(ids as List<String>).flatMapSingle(RecordingMappers.ID_TO_SINGLE))
                } else {
                    // Without shared refs, the locally known recordings for the id are looked up
                    // before the request. The fetched list is then handed to the matcher as a side
                    // effect on success.
                    val id = inputItem.id
                    val recordings = RecordingUtils.findRecordings(id)
                    val api = RecordingManager.api
                    val userId = api.session.getUserId()
                    val activeProfileId = api.profileProvider.getActiveProfileId()
                    // The request is scoped to the session user and the active profile and is
                    // filtered by this id.
                    val recordingSingle = api.service.getListSingleRecording(userId,
                            activeProfileId, "all", null, null, null, null, null, id, false).singleOrError()
                            .map(RecordingListMapper.INSTANCE)
                    val matcher = RecordingMatcher(recordings, 16)
                    completable = Completable.fromSingle(
                            recordingSingle.doOnSuccess(matcher))
                }
                return completable
            }
            // Passes the list through unchanged; only the cast is checked.
            6 -> return o as List<*>
            7 -> {
                val episodes = (o as EpisodeLists).episodes
                // Sorts the list inside EpisodeLists in place by program start, so the grouper and
                // the mapper both see the same sorted order.
                Collections.sort(episodes, EpisodeComparators.PROGRAM_START_COMPARATOR)
                val grouper = EpisodeGrouper(episodes, 1)
                // Single.defer runs the grouper only when the Single is subscribed, not when apply
                // is called.
                return io.reactivex.rxjava3.core.Single.defer<Any>(grouper)
                        .map(EpisodeMapper(episodes, 5))
            }
            8 -> {
                // A null response or empty inventories yields an empty list.
                val seriesResponse = o as SeriesResponse?
                val filteredList = ArrayList<ContentData>()
                if (seriesResponse != null) {
                    if (StringUtils.isNotEmptyList(seriesResponse.inventories)) {
                        for (seriesData in seriesResponse.inventories) {
                            filteredList.add(ContentDataMapper.fromSeries(seriesData))
                        }
                    }
                }
                return filteredList
            }
            // Emits each list element as its own item.
            9 -> return Observable.fromIterable(o as List<Any>)
            10 -> {
                val throwable = o as Throwable
                // Turns an error into an empty Observable, which ends the stream without items.
                return Observable.empty<Any>()
            }
            11 -> {
                // A null program yields null instead of an entry.
                val programData = o as ProgramData?
                return (if (null != programData) EpgProgramEntry(programData) else null) as Any
            }
            12 -> return ParentalControls.contentData(o as ContentData)
            // Emits each tile item of the response separately.
            13 -> return Observable.fromIterable((o as AggregatorTileListResponse.Tiles).tile_items)
            14 -> {
                val throwable = o as Throwable
                // Maps the error through getForHttpError.
                return MobiErrorException.getForHttpError(throwable)
            }
            else -> return SearchPage(0, o as List<*>, false)
        }
    }
}
