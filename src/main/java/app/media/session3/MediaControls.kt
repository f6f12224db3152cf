package app.media.session3

import android.animation.ValueAnimator
import android.os.Bundle
import android.support.v4.media.session.MediaControllerCompat
import mediacontrol.MediaControllerCallback

/**
 * The playback controls that screens send to a media session as custom actions (mute, closed
 * captions, auto-resume; SessionCallback carries them out), and the audio fade of one session.
 */
class MediaControls(val session: PlaybackSession) {

    private var fade: ValueAnimator? = null

    /** Fades the session's player volume from [from] to [to]; a new fade replaces a running one. */
    fun fadeVolume(to: Float, from: Float) {
        fade?.cancel()
        fade = ValueAnimator.ofFloat(from, to).apply {
            duration = FADE_MILLIS
            addUpdateListener { session.player?.player?.setVolume(it.animatedValue as Float) }
            start()
        }
    }

    companion object {
        private const val FADE_MILLIS = 500L

        /** The callback a screen registered on the current media controller. */
        @JvmField
        var callback: MediaControllerCallback? = null

        @JvmStatic
        fun setMute(controller: MediaControllerCompat?, muted: Boolean) =
            send(controller, "muteCustomAction", "muteState", muted)

        @JvmStatic
        fun setClosedCaption(controller: MediaControllerCompat?, enabled: Boolean) =
            send(controller, "ccCustomAction", "ccState", enabled)

        @JvmStatic
        fun setAutoResume(controller: MediaControllerCompat?, autoResume: Boolean) =
            send(controller, "autoResumeCustomAction", "autoResumeState", autoResume)

        /** Turns closed captions on or off on the session that [controller] drives. */
        @JvmStatic
        fun setEnabled(controller: MediaControllerCompat?, enabled: Boolean) = setClosedCaption(controller, enabled)

        private fun send(controller: MediaControllerCompat?, action: String, key: String, value: Boolean) {
            controller?.transportControls?.sendCustomAction(action, Bundle().apply { putBoolean(key, value) })
        }
    }
}
