package retry

import actions.RetryAction
import android.os.Handler
import android.os.Looper
import com.symerex.client.connect.core.media.constants.MediaConstants

/**
 * Runs a player's periodic [action] on the main thread while its media plays: [start] (when
 * playback resumes) posts it at once and then every [RetryAction.intervalSeconds]; removing
 * [retryRunnable] from [handler] stops it (BasePlayer.stopPlayback).
 */
class RetryHandler(val action: RetryAction) {

    /** Null until the first start. */
    var handler: Handler? = null

    var mediaType: MediaConstants.MEDIA_TYPE? = null

    /** Where playback was when it started, in seconds. */
    var startPosition: Long = 0L

    /** The media's length in seconds, 0 when unknown (live). */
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
