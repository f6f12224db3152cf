/*
 * Keeps blackout timelines for one channel, keyed by EPG program, and answers which blackout
 * applies at a given time. Each lookup first finds the program whose half-open [start_time,
 * end_time) window holds the time, then searches only that program's timeline. Range queries probe
 * a single point, the midpoint of the range. The polling branch of CompositeMapper reads
 * currentTime, coroutineScope, channel, epgSource and findProgramAt, and stopPolling ends the
 * subscription stored in pollingDisposable.
 */
package app.blackout

import app.binders.TaggedDispatcher
import app.cache.BlackoutCache
import app.di.ActionDispatcher
import io.reactivex.rxjava3.disposables.Disposable
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.epg.Channel
import com.symerex.client.connect.core.epg.EpgProgramEntry
import com.symerex.client.connect.core.log.AppLogger
import com.symerex.client.connect.core.media.blackout.BlackoutAPI
import com.symerex.client.connect.core.media.blackout.BlackoutEntry
import com.symerex.client.connect.core.media.blackout.BlackoutTimeline
import com.symerex.client.connect.core.util.clientconfig.ClientConfig
import com.symerex.client.util.TimeUtils

class BlackoutRangeChecker(
    val blackoutApi: BlackoutAPI,
    val channel: Channel,
    val epgSource: ActionDispatcher
) {

    val coroutineScope = TimeUtils
    val cache = BlackoutCache()
    val clientConfig: ClientConfig = AppManager.dependencies.clientConfig
    var pollingTask: TaggedDispatcher? = null
    var pollingDisposable: Disposable? = null
    val timelines = mutableMapOf<EpgProgramEntry, BlackoutTimeline>()
    /**
     * A negative value means unset: CompositeMapper's polling branch then falls back to
     * coroutineScope.currentTime().
     */
    var currentTime = -1L
    val channelId = AppManager.getAppLabel()
    val pollIntervalSeconds = 60L


    /**
     * Returns null when no program covers the timestamp or no event in its timeline does; event
     * ranges are end-exclusive, so an event 100..200 matches 199 but not 200.
     */
    fun getBlackoutAt(timestamp: Long): BlackoutEntry? {
        val program = findProgramAt(timestamp)
        return timelines[program]?.blackoutEvents?.find {
            timestamp >= it.timeRange.startTime && timestamp < it.timeRange.endTime
        }

    }

    /**
     * mutableMapOf keeps insertion order, so if program windows overlap the one inserted first
     * wins.
     */
    fun findProgramAt(timestamp: Long): EpgProgramEntry? {
        for (program in timelines.keys) {
            if (timestamp >= program.program.start_time && timestamp < program.program.end_time) return program
        }
        return null
    }

    /**
     * Only the midpoint is checked: start 1000 and end 1600 probe 1300 (integer division
     * truncates). The result is false when no program or timeline is found, otherwise whether any
     * event is Alternate.
     */
    fun hasPrimaryBlackout(start: Long, end: Long): Boolean {
        return findProgramAt(start + (end - start) / 2)
            ?.let(timelines::get)
            ?.blackoutEvents
            ?.any { it is BlackoutEntry.Alternate }
            ?: return false
    }

    /**
     * Same midpoint probe as hasPrimaryBlackout, but matches SlateImage events.
     */
    fun hasSecondaryBlackout(start: Long, end: Long): Boolean {
        return findProgramAt(start + (end - start) / 2)
            ?.let(timelines::get)
            ?.blackoutEvents
            ?.any { it is BlackoutEntry.SlateImage }
            ?: return false
    }

    /** [hasPrimaryBlackout]: the primary media is replaced by alternate media in the program. */
    fun hasAlternateMediaBlackout(start: Long, end: Long): Boolean = hasPrimaryBlackout(start, end)

    /** [hasSecondaryBlackout]: a slate image stands in for the program. */
    fun hasImageSlateBlackout(start: Long, end: Long): Boolean = hasSecondaryBlackout(start, end)

    /**
     * The safe call makes this harmless before polling has started; in that case it only logs.
     */
    fun stopPolling() {
        pollingDisposable?.dispose()
        pollingDisposable = null
        log("Stopped polling for channel ${channel.name} - ${channel.id}")
    }

    companion object {

        /**
         * Lets Java callers use BlackoutRangeChecker.log without the companion; each message goes
         * to stdout and to AppLogger.
         */
        @JvmStatic
        fun log(message: String) {
            println(message)
            AppLogger.getInstance().log("NewBlackoutRangeChecker", message)
        }
    }

}
