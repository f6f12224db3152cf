package actions

import com.symerex.client.connect.core.log.AppLogger
import com.symerex.client.connect.mobile.playback.MobilePlaybackFragment
import rx.functions.Action1

/**
 * An R8-merged error callback of the phone player: kind 17, the parental PIN check could not be
 * made, so the check counts as failed (the paused content stays locked).
 */
class ParentalErrorAction(private val fragment: MobilePlaybackFragment, private val kind: Int) : Action1<Throwable> {
    override fun call(error: Throwable) {
        when (kind) {
            17 -> {
                AppLogger.getInstance().error("MobilePlaybackFragment", "Error while performing pre playback check {}", error.message)
                fragment.onCheckFailed()
            }
            else -> throw IllegalStateException("ParentalErrorAction kind $kind")
        }
    }
}
