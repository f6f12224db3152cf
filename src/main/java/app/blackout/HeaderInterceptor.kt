package app.blackout

import com.symerex.client.connect.core.media.blackout.BlackoutTimeline
import io.reactivex.rxjava3.functions.Consumer

/**
 * Sees each blackout timeline that a range poll delivers (CompositeMapper kind 0, its only user,
 * with [kind] 0) before it goes on: the checker's log tells which program the timeline covers
 * and how many blackout events it holds.
 */
class HeaderInterceptor(private val owner: Any, private val kind: Int) : Consumer<Any> {
    override fun accept(value: Any) {
        val checker = owner as BlackoutRangeChecker
        val timeline = value as BlackoutTimeline
        BlackoutRangeChecker.log(
            "Blackout timeline for channel ${checker.channel.name} - ${checker.channel.id}: program " +
                "${timeline.program?.name}, ${timeline.blackoutEvents.size} blackout events"
        )
    }
}
