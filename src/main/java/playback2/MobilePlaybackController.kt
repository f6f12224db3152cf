package playback2

import android.support.v4.media.session.MediaControllerCompat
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
}
