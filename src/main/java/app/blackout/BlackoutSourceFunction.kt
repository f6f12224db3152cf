/*
 * Implements one RxJava Function whose step is picked by source, casting owner and the input per
 * branch. The branches merge OTT playback instructions into the deeplink handler, convert network
 * pages and series recordings into ContentData, and decide whether an EPG program needs a fresh
 * blackout timeline request. Any other source hands component names to an OTT app provider. Branch
 * 0 works with ProgramTimelineFunction: that step stores each timeline with its cursor, and this
 * step reads the cursor back to skip repeat requests for programs that have ended.
 */
package app.blackout

import io.reactivex.rxjava3.core.Observable as Observable2
import io.reactivex.rxjava3.core.Single as Single2
import io.reactivex.rxjava3.functions.Function as Function2
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.datasources.ContentDataMapper
import com.symerex.client.connect.core.datasources.SearchNetworkDataSource
import com.symerex.client.connect.core.epg.EpgProgramEntry
import com.symerex.client.connect.core.ott.OTTDeeplinkHandler
import com.symerex.client.rest.data.OTTIntent
import com.symerex.client.connect.core.ott.OttAppProvider
import com.symerex.client.rest.data.NetworkData
import com.symerex.client.rest.data.OTTPlaybackInstructions
import com.symerex.client.rest.data.SeriesData
import com.symerex.client.rest.data.SeriesRecording

class BlackoutSourceFunction(val owner: Any, val source: Int) :
    Function2<Any, Any> {

    @Throws(Exception::class)
    override fun apply(o: Any): Any {
        when (source) {
            3 -> {
                val statuses = o as Map<String, OTTPlaybackInstructions>
                val manager = owner as OTTDeeplinkHandler
                var instructionsByProvider: Map<String, OTTPlaybackInstructions> =
                    manager.loadPlaybackInstructions()

                if (statuses.isNotEmpty()) {
                    // Map plus keeps every stored entry and lets incoming statuses replace stored
                    // ones that share a provider key.
                    instructionsByProvider = instructionsByProvider + statuses
                }

                val providers = LinkedHashMap<String, String>()
                val deeplinks = LinkedHashMap<String, OTTIntent>()

                for (provider in instructionsByProvider.keys) {
                    val instructions = instructionsByProvider.get(provider)
                    // Only instructions whose deviceType contains the current device type value
                    // are kept, and the first of them supplies the media class and the intent.
                    val select = instructions?.playbackInstruction?.filter { instruction ->
                        instruction.deviceType.contains(manager.currentDeviceType.value)
                    }

                    if (select != null && !select.isEmpty()) {
                        val instruction = select.first()
                        providers.put(provider, instruction.mediaClass)
                        deeplinks.put(provider, instruction.intent)
                        // The handler fields point at the maps being filled, so they change only
                        // once some provider matches; with no match at all they keep their earlier
                        // values.
                        manager.providerDeeplinks = providers
                        manager.playbackInstructions = deeplinks
                    }
                }

                // loaded is set only when both maps are non-empty and is never cleared here; the
                // input map is returned unchanged.
                if (manager.providerDeeplinks.isNotEmpty() && manager.playbackInstructions.isNotEmpty()) {
                    manager.loaded = true
                }

                return statuses
            }

            1 -> {
                val networkData = o as List<NetworkData>
                val dataSource = owner as SearchNetworkDataSource
                // hasMore holds while provider names remain beyond offset + 30: with 75 names,
                // offset 30 gives 75 > 60, true, and offset 60 gives 75 > 90, false.
                dataSource.hasMore = dataSource.providerNames.size > dataSource.offset + 30
                val contentData: List<ContentData> = networkData.map { data ->
                    ContentDataMapper.fromNetworkData(data)
                }

                return Observable2.fromIterable(contentData)
            }

            2 -> {
                val recording = o as SeriesRecording
                val recordingsBySeries = owner as HashMap<String, SeriesData>
                // Series fields are filled only when the owner map has an entry for the
                // recording's series_id; otherwise they keep ContentData's defaults.
                val series = recordingsBySeries.get(recording.series_id)
                val content = ContentData()
                content.type = ContentData.Type.SERIES_RECORDING
                content.refType = "recording"
                content.id = recording.id
                content.name = recording.name
                content.title = recording.name
                content.seriesId = recording.series_id
                content.seriesRecording = recording
                if (series != null) {
                    content.seriesTitle = series.name
                    content.network = series.network
                    content.images = series.images
                    content.startOfAvailability = series.start_of_availability
                    content.seriesData = series
                    content.metadataRootId = series.metadata_root_id
                }

                return content
            }

            0 -> {
                val program = o as EpgProgramEntry
                val checker = owner as BlackoutRangeChecker
                val currentTime = checker.coroutineScope.currentTime()
                val data = program.programData
                val startTime = data.start_time
                val endTime = data.end_time
                // A cached timeline is reused only after the program has ended, and only if its
                // cursor is at or past its end time and that end time is positive. Example: now
                // 1000, end 900 and a cached cursor of 950 return the cache with no request, while
                // a cursor of 850 polls again.
                if (currentTime > endTime) {
                    val cached = checker.timelines.get(program)
                    if (cached != null && cached.cursor >= cached.endTime && cached.endTime > 0L) {
                        BlackoutRangeChecker.log("Program " + data.name + " has ended, and timeline was already requested after end time")
                        return Single2.just(cached)
                    }
                }

                BlackoutRangeChecker.log("Polling time range for program " + data.name)
                // Otherwise the policies for the program's range are fetched on the cache
                // scheduler, and ProgramTimelineFunction builds and caches the timeline.
                return checker.blackoutApi.fetchPolicies(checker.channel, startTime, endTime)
                    .subscribeOn(checker.cache.scheduler())
                    .map(ProgramTimelineFunction(0, checker, program))
            }

            else -> {
                val components = o as List<String>
                val appProvider = owner as OttAppProvider
                // The provider is updated with the component names before its result is read.
                appProvider.populateServiceInfo(components)
                return appProvider.result
            }
        }
    }
}
