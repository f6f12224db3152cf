/*
 * Bundles several RxJava pipeline steps into one Function. apply switches on mode and casts both
 * the incoming argument and the constructor payload to the types that mode expects. It returns
 * either a mapped value or a new Single or Observable for the caller to chain. Some branches also
 * write into the shared AppLogger programInfo as a side effect. A payload or argument of the wrong
 * type for the chosen mode fails with a ClassCastException at the cast.
 */
package app.config

import android.content.Context
import app.content3.RecentsItem
import app.content3.SortComparator
import io.reactivex.rxjava3.core.Single as DmaSingles
import io.reactivex.rxjava3.core.Observable as Observable2
import app.epg.programs.ProgramGuideLoader
import app.epg.programs.TimeWindow
import app.media.session2.MediaSession2
import app.playback.PlaybackSessionModel
import app.playback.PlaybackSessionProvider
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.aggregator.rest.AggregatorTileListResponse
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.datasources.ContentDataMapper
import com.symerex.client.connect.core.datasources.ProviderNetworksDataSource
import com.symerex.client.connect.core.log.AppLogger
import com.symerex.client.connect.core.media.constants.MediaConstants
import com.symerex.client.connect.core.media.session.authorization.AuthorizationResult
import com.symerex.client.connect.core.recording.RecordingUtils
import com.symerex.client.connect.core.util.ClientUtils
import com.symerex.client.connect.core.util.TimeFormatter
import com.symerex.client.rest.data.NetworkData
import com.symerex.client.rest.data.ProgramData
import com.symerex.client.rest.data.Recording
import com.symerex.client.util.StringUtils
import com.symerex.client.util.TimeUtils
import io.reactivex.rxjava3.functions.Function as Function2
import io.reactivex.rxjava3.internal.operators.single.SingleFromCallable
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Collections
import java.util.Date
import java.util.Locale
import tiles.TileRepositoryImpl

/**
 * Function adapter whose behaviour depends on [mode]:
 *
 * - 0 = falls back to the last saved client config when loading the remote one failed
 * - 1 = (ProgramData, Recording) → PlaybackSessionModel for a recording
 * - 2 = ContentData → PlaybackSessionModel
 * - 3 = AggregatorTileListResponse → Observable of tiles with localized names
 * - 4 = AuthorizationResult → Pair<MediaSession2, AuthorizationResult>
 * - 5 = List<RecentsItem> → episode to continue with
 * - 6 = List<NetworkData> → Observable<ContentData>
 * - any other value = TimeWindow → TimeWindow with formatted title and sorted programs
 */
internal class ResultMapper(private val payload: Any?, private val mode: Int) : Function2<Any, Any> {

    // Builds the recording mapper (mode 1); the provider is not used.
    constructor(provider: PlaybackSessionProvider?, recording: Recording?) : this(recording, 1)

    override fun apply(argument: Any): Any = when (mode) {
        0 -> {
            // Mode 0 serves as an error handler: the argument is the failure from loading the
            // remote config, and the payload is a Context.
            val ex = argument as Throwable
            AppLogger.getInstance().log(ConfigLogTag.TAG, "Error while loading remote client-config, Error: {}", ex.message)
            val context = payload as Context
            val profileMode = AppManager.dependencies.getProfileSettings().profileUXMode
            // Example: profile mode "X" reads key "client_config_raw_json_X"; an empty profile
            // mode reads the plain "client_config_raw_json" key.
            val targetKey = if (StringUtils.isNotEmpty(profileMode)) "client_config_raw_json_$profileMode"
                            else "client_config_raw_json"
            val prefs = context.getSharedPreferences("saved_client_config", Context.MODE_PRIVATE)
            val value = prefs.getString(targetKey, null)
            if (StringUtils.isNotEmpty(value)) {
                AppLogger.getInstance().log(ConfigLogTag.TAG, "Attempting to load last saved config from shared prefs")
                // ValueSupplier in mode 0 just returns the saved string, so the stream continues
                // with the cached JSON text instead of the error.
                SingleFromCallable(ValueSupplier(value!!, 0) as java.util.concurrent.Callable<Any>)
            } else {
                // With nothing saved, the original error is emitted again so the subscriber still
                // sees the failure.
                DmaSingles.error(ex)
            }
        }
        1 -> {
            val programData = argument as ProgramData
            val playbackSession = PlaybackSessionModel()
            playbackSession.mediaType = MediaConstants.MEDIA_TYPE.RECORDING
            // The recording payload may be null, in which case programInfo is not updated with it.
            val recording = payload as Recording?
            val contentData = ContentDataMapper.fromRecording(recording, programData, true)
            playbackSession.channelContent = contentData
            playbackSession.programContent = ContentDataMapper.fromProgram(programData)
            playbackSession.recordingContent = contentData
            playbackSession.paused = true
            // Catchup wins when both flags are set; with neither set, the content type is an empty
            // string.
            val contentType = if (programData.is_catchup_enabled) "catchup"
                              else if (programData.is_startover_enabled) "startover"
                              else ""
            if (recording != null) {
                AppLogger.getInstance().programInfo.update(recording, contentType)
            }
            // The two live checks are complementary, so exactly one ContentType label is written;
            // a category containing "movies" picks the Movie variant.
            if (RecordingUtils.isProgramLive(programData)) {
                val videoType = if (programData.category.contains("movies")) "Live - Catchup (Movie)"
                                else "Live - Catchup (Show)"
                AppLogger.getInstance().programInfo.ContentType = videoType
            }
            if (!RecordingUtils.isProgramLive(programData)) {
                val videoType = if (programData.category.contains("movies")) "Catchup (Movie)"
                                else "Catchup (Show)"
                AppLogger.getInstance().programInfo.ContentType = videoType
            }
            playbackSession
        }
        2 -> {
            val contentData = argument as ContentData
            val provider = payload as PlaybackSessionProvider
            val playbackSession = PlaybackSessionModel()
            // The media type comes from the provider's request, and the same ContentData fills
            // both the channel and program slots.
            playbackSession.mediaType = provider.request.mediaType
            playbackSession.channelContent = contentData
            playbackSession.programContent = contentData
            if (contentData.recording != null) {
                AppLogger.getInstance().programInfo.update(contentData.recording, null)
            }
            playbackSession
        }
        3 -> {
            val response = argument as AggregatorTileListResponse
            // No tiles gives an empty Observable rather than an error.
            if (StringUtils.isEmpty(response.tiles)) {
                Observable2.empty()
            } else {
                for (tile in response.tiles) {
                    var resolvedName = tile.tile_name
                    // Example: a tile named "News" gives the lookup key "aggregator_news";
                    // characters matched by NON_ALPHANUMERIC become underscores.
                    val sanitized = "aggregator_" +
                            TileRepositoryImpl.NON_ALPHANUMERIC.replace(
                                resolvedName.lowercase(Locale.ROOT), "_"
                            )
                    val localized = AppManager.dependencies.getLocalizedStrings()
                        .lookupString(sanitized)
                    // Tiles are changed in place; when no localized string is found, the original
                    // name is kept.
                    if (!localized.isEmpty()) resolvedName = localized
                    tile.tile_name = resolvedName
                }
                Observable2.fromIterable(response.tiles)
            }
        }
        // Pairs the session given at construction with the authorization result.
        4 -> Pair(payload as MediaSession2, argument as AuthorizationResult)
        5 -> {
            val recents = argument as List<RecentsItem?>
            // An empty history raises an error in the stream instead of producing a default
            // episode.
            if (!StringUtils.hasItems(recents)) {
                throw IllegalStateException("Unable to match recent history with episodes.")
            }
            val nowPlaying = payload as List<ContentData?>
            // Defaults to the first episode when no episode's contentId equals the ref_id of the
            // first recents item. Only that first item is ever compared.
            var matchedElement: ContentData? = nowPlaying[0]
            for (episode in nowPlaying) {
                if (episode!!.contentId != recents[0]!!.item.ref_id) continue

                // Example: episodes [A watched, B unwatched, C] with C completed gives B. If every
                // earlier episode is watched, the index stays at C's index minus one and C itself
                // is returned.
                if (recents[0]!!.item.completed) {
                    // Episode completed: look back for the nearest earlier item that is not watched
                    var previousIndex = nowPlaying.indexOf(episode) - 1
                    // When the matched episode is first, previousIndex is -1, the range is empty
                    // and the episode itself is chosen.
                    for (index in previousIndex downTo 0) {
                        if (!nowPlaying[index]!!.isWatched()) {
                            previousIndex = index
                            break
                        }
                    }
                    matchedElement = if (previousIndex != -1) {
                        val previous = nowPlaying[kotlin.math.max(previousIndex, 0)]
                        if (previous!!.isWatched()) episode else previous
                    } else {
                        episode
                    }
                    break
                }
                // A match that is not completed is returned as is.
                matchedElement = episode
                break
            }
            matchedElement!!
        }
        6 -> {
            val networkList = argument as List<NetworkData>
            val source = payload as ProviderNetworksDataSource
            // More pages remain when ids extend past offset + 30. Example: 45 ids at offset 0
            // gives true, and at offset 30 gives false.
            source.hasMore = source.ids.size > source.offset + 30
            val mapped = ArrayList<ContentData>(networkList.size)
            // Maps each network to ContentData, keeping list order.
            for (nd in networkList) mapped.add(ContentDataMapper.fromNetworkData(nd))
            Observable2.fromIterable(mapped)
        }
        else -> {
            // Any mode other than 0 to 6 lands here and titles a guide time window.
            val programWindow = argument as TimeWindow
            val loader = payload as ProgramGuideLoader.WindowLoader
            val outerProgramGuide = loader.outer
            val windowStart = programWindow.start
            // A window that starts exactly at the guide's start time gets a fixed localized string
            // as its title.
            val timeFormat = if (windowStart == outerProgramGuide.startTime) {
                AppManager.dependencies.getLocalizedStrings().getString(2132018309)
            } else {
                // The window start is in seconds and is scaled to milliseconds for Date and
                // Calendar.
                val utcTime = windowStart * 1000L
                val nextDay = Date(utcTime)
                val cal = TimeUtils.toCalendar(utcTime)
                val minuteOfHour = cal.get(Calendar.MINUTE)
                // Windows at or after dayEnd get the time followed by the weekday name.
                if (!nextDay.before(outerProgramGuide.dayEnd)) {
                    // Later days
                    if (ClientUtils.is24HourTimeFormatEnabled()) {
                        val timeFormatStr = TimeFormatter.get24HourFormat()
                        val dayLabel = SimpleDateFormat(
                            "EEEE",
                            Locale.getDefault()
                        ).format(cal.time)
                        (TimeUtils.format(utcTime, timeFormatStr) + " " + dayLabel)
                    } else {
                        // In 12-hour mode, minutes under 30 are dropped, so 14:15 reads like "2 PM
                        // Monday" while 14:30 reads like "2:30 PM Monday" (locale permitting).
                        val timeFormatStr = if (minuteOfHour < 30) "h a EEEE" else "h:mm a EEEE"
                        TimeUtils.format(utcTime, timeFormatStr)
                    }
                } else {
                    // If 24 hour time format is selected
                    val timeFormatStr = if (ClientUtils.is24HourTimeFormatEnabled()) {
                        TimeFormatter.get24HourFormat()
                    } else {
                        if (minuteOfHour < 30) "h a" else "h:mm a"
                    }
                    // Windows before dayStart show only the time. Windows within the day get the
                    // time plus a second localized suffix.
                    if (nextDay.before(outerProgramGuide.dayStart)) {
                        // Earlier days
                        (TimeUtils.format(utcTime, timeFormatStr) + "")
                    } else {
                        (TimeUtils.format(
                            utcTime,
                            timeFormatStr
                        ) + " " + AppManager.dependencies.getLocalizedStrings().getString(2132019010))
                    }
                }
            }
            programWindow.title = timeFormat
            val programs = programWindow.programs
            // The program list is sorted in place only when it has entries; the same TimeWindow
            // object is returned.
            if (!StringUtils.isEmpty(programs)) {
                Collections.sort(programs, SortComparator(6))
            }
            programWindow
        }
    }
}
