package listeners

import android.view.View
import com.symerex.client.connect.mobile.playback.MobilePlaybackFragment

/**
 * A tap on the inline player (kind 18) takes playback to full screen with its controls hidden.
 */
class ViewClickListener(private val fragment: MobilePlaybackFragment, private val kind: Int) : View.OnClickListener {
    override fun onClick(view: View) {
        if (fragment.playbackMode == MobilePlaybackFragment.PlaybackMode.INLINE) {
            fragment.setControlsVisible(false, false)
            fragment.enterFullScreen()
            fragment.setupControls()
        }
    }
}
