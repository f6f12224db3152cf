package seekui

import android.view.View
import com.symerex.client.connect.mobile.playback.MobilePlaybackControlsView

/**
 * Runs once the taps of one seek sequence have stopped (kind 28): the player seeks to where the
 * seek bar now stands, and the skipped-seconds counters are cleared and hidden.
 */
class SeekUiResetRunnable(private val controls: MobilePlaybackControlsView, private val kind: Int) : Runnable {
    override fun run() {
        controls.seekStepTotal = 0
        controls.rewindCounter.visibility = View.GONE
        controls.rewindSymbol.visibility = View.GONE
        controls.forwardCounter.visibility = View.GONE
        controls.forwardSymbol.visibility = View.GONE
        controls.mediaPlaybackController.seekToSeekBarPosition()
    }
}
