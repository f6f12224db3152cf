package listeners

import android.view.View
import com.symerex.client.connect.mobile.playback.MobilePlaybackFragment
import com.symerex.client.connect.mobile.playback.PlaybackTask

/**
 * A tap on the inline player (kind 18) takes playback to full screen, on the UI thread.
 */
class ViewClickListener(private val fragment: MobilePlaybackFragment, private val kind: Int) : View.OnClickListener {
    override fun onClick(view: View) {
        if (fragment.playbackMode == MobilePlaybackFragment.PlaybackMode.INLINE) {
            fragment.requireActivity().runOnUiThread(PlaybackTask(fragment, 0))
        }
    }
}
