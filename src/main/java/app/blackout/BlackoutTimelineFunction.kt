/*
 * Maps a list of range blackout policies to a Boolean telling whether any non-media blackout
 * applies to the given channel between startTime and endTime. It builds a BlackoutTimeline from
 * the channel's id and media id, the app label and the client config, then loads the policies and
 * returns hasNonMediaBlackouts. A null id or media id throws NullPointerException before any
 * timeline is built.
 */
package app.blackout

import io.reactivex.rxjava3.functions.Function as Function2
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.epg.Channel
import com.symerex.client.connect.core.media.blackout.BlackoutTimeline
import com.symerex.platform.core.dto.RangeBlackoutPolicy

class BlackoutTimelineFunction<T, R>(
    val program: Channel,
    val startTime: Long,
    val endTime: Long
) : Function2<Any, Any> {

    @Throws(Exception::class)
    override fun apply(o: Any): Any {
        val policies = o as List<RangeBlackoutPolicy>
        val channelGuid = program.id
        val mediaId = program.mediaId
        val deviceType: String = AppManager.getAppLabel()

        val timeline = BlackoutTimeline(
            deviceType,
            channelGuid!!,
            mediaId!!,
            startTime,
            endTime,
            AppManager.dependencies.getClientConfig()
        )
        timeline.setBlackoutPolicies(policies)
        return timeline.hasNonMediaBlackouts()
    }
}
