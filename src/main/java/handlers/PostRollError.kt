package handlers

import com.symerex.client.connect.core.log.AppLogger
import rx.functions.Action1

/**
 * Logs a failed post-roll fetch; playback then ends without a post-roll.
 */
class PostRollError(private val code: Int) : Action1<Throwable> {
    override fun call(error: Throwable) {
        AppLogger.getInstance().error("PostRollError", "Post-roll fetch {} failed: {}", code, error.message)
    }
}
