package listeners

import android.annotation.SuppressLint
import android.view.MotionEvent
import android.view.View
import com.symerex.client.connect.mobile.playback.MobilePlaybackFragment

/**
 * Feeds touches on the player's rewind tap area (kind 2) to the fragment's rewind gesture detector.
 */
class TapTouchListener(private val fragment: MobilePlaybackFragment, private val kind: Int) : View.OnTouchListener {
    @SuppressLint("ClickableViewAccessibility")
    override fun onTouch(view: View, event: MotionEvent): Boolean =
        fragment.rewindGestureDetector?.onTouchEvent(event) ?: false
}
