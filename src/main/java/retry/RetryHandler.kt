package retry

import actions.RetryAction
import android.os.Handler
import android.os.Looper
import com.symerex.client.connect.core.media.constants.MediaConstants

/**
 * Tracks a player's progress while its media plays: [start] (when playback starts or resumes, with
 * the media type, position and length) posts the periodic [action] at once and then every
 * [RetryAction.intervalSeconds] on the main thread; removing [retryRunnable] from [handler] stops
 * it (BasePlayer.stopPlayback2).
 */
class RetryHandler(val action: RetryAction) {

    /** Null until the first start. */
    var handler: Handler? = null

    var mediaType: MediaConstants.MEDIA_TYPE? = null

    /** Where playback was when it started, in seconds. */
    var startPosition: Long = 0L

    /** The media's length in seconds, 0 or less when unknown (live). */
    var duration: Long = 0L

    val retryRunnable: Runnable = object : Runnable {
        override fun run() {
            action.run(this@RetryHandler)
            handler?.postDelayed(this, action.intervalSeconds * 1000L)
        }
    }

    fun start(mediaType: MediaConstants.MEDIA_TYPE?, position: Long, duration: Long) {
        this.mediaType = mediaType
        this.startPosition = position
        this.duration = duration
        val mainHandler = handler ?: Handler(Looper.getMainLooper()).also { handler = it }
        mainHandler.removeCallbacks(retryRunnable)
        mainHandler.post(retryRunnable)
    }
}
