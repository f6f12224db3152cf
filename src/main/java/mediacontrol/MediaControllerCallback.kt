package mediacontrol

import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.PlaybackStateCompat
import androidx.fragment.app.FragmentManager
import app.media.PlaybackSession

/**
 * Keeps the user's experience model up to date with what plays (so the TV main screen resumes
 * it), and closes the quick channel change help once playback stops or fails.
 */
class MediaControllerCallback(private val fragmentManager: FragmentManager) : MediaControllerCompat.Callback() {

    override fun onPlaybackStateChanged(state: PlaybackStateCompat?) {
        when (state?.state) {
            PlaybackStateCompat.STATE_PLAYING, PlaybackStateCompat.STATE_PAUSED ->
                PlaybackSession.getInstance().updateExperience(true)
            PlaybackStateCompat.STATE_STOPPED, PlaybackStateCompat.STATE_ERROR -> {
                val help = fragmentManager.findFragmentByTag("HelperOverlayFragment")
                if (help != null && !fragmentManager.isStateSaved) {
                    fragmentManager.beginTransaction().remove(help).commit()
                }
            }
        }
    }
}
