package app.player2

import android.content.Context
import android.media.AudioManager
import android.support.v4.media.session.MediaControllerCompat
import app.media.PlaybackSession

/**
 * The audio focus listener of a main player (BasePlayer requests the focus with it when playback
 * starts). Losing the focus pauses the session on screen; a lost focus leaves [pendingStateReset]
 * set, so the next start publishes a not-playing state first. Regaining it resumes the session
 * unless the session's auto-resume is off.
 */
class AudioFocusHelper(context: Context) : AudioManager.OnAudioFocusChangeListener {

    val audioManager: AudioManager? = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager?

    /** The media controller of the session on screen, null while none exists. */
    val mediaController: MediaControllerCompat?
        get() = PlaybackSession.getInstance().mediaController

    override fun onAudioFocusChange(focusChange: Int) {
        when (focusChange) {
            AudioManager.AUDIOFOCUS_LOSS, AudioManager.AUDIOFOCUS_LOSS_TRANSIENT -> {
                pendingStateReset = true
                mediaController?.transportControls?.pause()
            }
            AudioManager.AUDIOFOCUS_GAIN -> {
                // A session whose auto-resume is off (e.g. under the PIN challenge) stays paused.
                if (pendingStateReset && PlaybackSession.getInstance().session?.playbackSettings?.autoResume != false) {
                    mediaController?.transportControls?.play()
                }
            }
        }
    }

    companion object {
        /** When set, dropping the audio focus also marks the media session inactive (MediaSessionUtils). */
        @JvmField
        var manageMediaSession: Boolean = true

        /** Set when the focus was lost; BasePlayer clears it on the next start. */
        @JvmField
        var pendingStateReset: Boolean = false
    }
}
