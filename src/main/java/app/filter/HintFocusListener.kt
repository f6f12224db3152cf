/*
 * Toggles one hint of the overlay layout with the focus of the view it is attached to. Mode 0
 * handles the replay hint, and any other mode handles the filter hint.
 */
package app.filter

import android.view.View
import com.symerex.client.connect.tv.live.TransitionOverlayLayout

class HintFocusListener(
    val layout: TransitionOverlayLayout,
    val mode: Int
) : View.OnFocusChangeListener
{
    override fun onFocusChange(view: View, hasFocus: Boolean)
    {
        when (mode)
        {
            0 ->
            {
                val replayButtonHint = layout.replayButtonHint
                // INVISIBLE rather than GONE keeps the hint's space in layout, so focus changes do
                // not move the views around it.
                replayButtonHint.visibility = if (hasFocus) View.VISIBLE else View.INVISIBLE
            }
            else ->
            {
                val filterButtonHint = layout.filterButtonHint
                // This uses the same visible or invisible rule as the replay hint.
                filterButtonHint.visibility = if (hasFocus) View.VISIBLE else View.INVISIBLE
            }
        }
    }
}
