/*
 * Implements an RxJava Function with two steps picked by source. Step 0 turns the policies fetched
 * for an EPG program into a BlackoutTimeline stamped with the current time. It stores that
 * timeline in the checker's timeline cache, which BlackoutSourceFunction reads before polling
 * again. Any other source joins program ids and requests them from the guide API in the given
 * language.
 */
package app.blackout

import app.dispatch3.TaskDispatcher
import io.reactivex.rxjava3.functions.Function as Function2
import com.symerex.client.connect.core.epg.EpgProgramEntry
import com.symerex.client.connect.core.media.blackout.BlackoutTimeline
import com.symerex.client.rest.GuideAPI
import com.symerex.client.util.StringUtils
import com.symerex.platform.core.dto.RangeBlackoutPolicy

class ProgramTimelineFunction(
    val source: Int,
    val owner: Any?,
    val argument: Any?
) : Function2<Any, Any> {

    @Throws(Exception::class)
    override fun apply(o: Any): Any {
        when (source) {
            0 -> {
                val blackoutPolicies = o as List<RangeBlackoutPolicy>
                val checker = owner as BlackoutRangeChecker
                val channel = checker.channel
                val channelGuid = channel.id
                val mediaId = channel.mediaId
                val entry = argument as EpgProgramEntry
                val program = entry.programData
                val startTime = program.start_time
                val endTime = program.end_time
                val timeline = BlackoutTimeline(
                    checker.channelId,
                    channelGuid!!,
                    mediaId!!,
                    startTime,
                    endTime,
                    checker.clientConfig
                )
                timeline.program = program
                timeline.setBlackoutPolicies(blackoutPolicies)
                // The cursor records when the timeline was built, and it is what lets an ended
                // program reuse this entry later.
                timeline.cursor = checker.coroutineScope.currentTime()
                val timelineCache = checker.timelines
                if (!timelineCache.containsKey(entry)) {
                    BlackoutRangeChecker.log("Caching Blackout Timeline for new program: " + program.name)
                }
                // put replaces any earlier timeline for the same program; the loop then trims the
                // cache to 4 entries by removing the first key in iteration order, one at a time.
                timelineCache.put(entry, timeline)
                while (timelineCache.size > 4) {
                    val expired = timelineCache.keys.iterator().next()
                    BlackoutRangeChecker.log("Pruning old cached program: " + expired.programData.name)
                    timelineCache.remove(expired)
                }
                return timeline
            }

            else -> {
                val ids = o as List<String>
                val dispatcher = owner as TaskDispatcher
                val language = argument as String
                // The ids are joined with commas into a single request; for example, [a, b]
                // becomes a,b.
                return (dispatcher.targetSize as GuideAPI).getProgramByIds(
                    StringUtils.join(
                        ",",
                        ids
                    ), language
                )
            }
        }
    }
}
