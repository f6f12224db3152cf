package listeners

import android.view.KeyEvent
import android.view.View
import com.symerex.client.connect.tv.multiview.MultiViewFragment

/**
 * Set on the first multiview tile while the tutorial overlay covers the screen: the first key
 * the user presses only closes the overlay (it is consumed and does nothing else).
 */
class TutorialKeyListener(private val fragment: MultiViewFragment) : View.OnKeyListener {

    override fun onKey(view: View, keyCode: Int, event: KeyEvent): Boolean {
        if (event.action == KeyEvent.ACTION_UP) {
            fragment.closeTutorialOverlay()
        }
        return true
    }
}
