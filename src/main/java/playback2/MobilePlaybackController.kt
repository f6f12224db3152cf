package playback2

import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.PlaybackStateCompat
import androidx.fragment.app.FragmentActivity
import app.media.CaptionState
import app.media.session3.MediaControls
import app.playback2.PlaybackControlsPresenter
import com.symerex.client.connect.mobile.playback.MobilePlaybackControlsView

class MobilePlaybackController(context: FragmentActivity, mobilePlaybackControllersView: MobilePlaybackView, mediaController: MediaControllerCompat) : PlaybackControlsPresenter(context, mobilePlaybackControllersView, mediaController) {

    private val playbackView: MobilePlaybackView = mobilePlaybackControllersView

    /**
     * Closed captions are turned on for the media controller only when multiple captions exist and
     * captions are enabled. Otherwise they are turned off.
     */
    override fun attach() {
        super.attach()
        val enabled = CaptionState.multipleCaptions && CaptionState.captionsEnabled
        MediaControls.setClosedCaption(mediaController, enabled)
    }

    /**
     * super runs first, so these settings override it. The view must be a
     * MobilePlaybackControlsView or the cast throws. While only the overlay is visible, the
     * buttons are left as super set them.
     */
    override fun updateButtons() {
        super.updateButtons()
        if (!(playbackView as MobilePlaybackControlsView).isOverlayOnlyVisible()) {
            playbackView.setFastForwardBtnVisibility(getIsFastForwardEnabled())
            playbackView.setRewindBtnVisibility(isSeekEnabled)
        }
    }

    /** Starts listening to the session and shows its state (the phone player's name for [attach]). */
    fun connect() = attach()

    /** Stops listening to the session (the phone player's name for [detach]). */
    fun release() = detach()

    fun pausePlayback() = pause()

    fun stopIfActive() = stopPlayback()

    fun refreshPlaybackUi() = refreshState()

    /** True when the session offers pausing. */
    fun canPause(): Boolean {
        val actions = mediaController.playbackState?.actions ?: 0L
        return actions and PlaybackStateCompat.ACTION_PAUSE == PlaybackStateCompat.ACTION_PAUSE
    }

    /** Rewinding is seeking backwards, so it needs a seekable session. */
    fun canRewind(): Boolean = isSeekEnabled

    fun canFastForward(): Boolean = getIsFastForwardEnabled()
}
