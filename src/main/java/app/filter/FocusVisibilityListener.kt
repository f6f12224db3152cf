/*
 * Reacts to focus changes in one of three ways, chosen by `mode`. Mode 0 shows or hides the
 * overlay's favorite button hint. Mode 1 passes the change to LoginView's password handler. Mode 2
 * and above switch the focus overlay of a DraweeCardView. The stored `view` is cast to match the
 * mode.
 */
package app.filter

import android.view.View
import android.widget.EditText
import com.symerex.client.connect.mobile.login.LoginView
import com.symerex.client.connect.tv.live.TransitionOverlayLayout
import com.symerex.client.connect.tv.presenters.DraweeCardView

class FocusVisibilityListener(
    val view: View,
    val mode: Int
) : View.OnFocusChangeListener
{
    override fun onFocusChange(v: View, hasFocus: Boolean)
    {
        when (mode)
        {
            0 ->
            {
                val layout = view as TransitionOverlayLayout
                val favoriteButtonHint = layout.favoriteButtonHint
                // INVISIBLE keeps the hint's space in layout, so showing or hiding it does not
                // move the views around it.
                favoriteButtonHint.visibility = if (hasFocus) View.VISIBLE else View.INVISIBLE
            }
            1 ->
            {
                // The stored EditText and the view whose focus changed are both passed on.
                LoginView.onPasswordFocusChanged(view as EditText, v, hasFocus)
            }
            else ->
            {
                // A null or locked overlay is never changed.
                val draweeCardView = view as DraweeCardView
                // Focus gain only changes the overlay when the card's focus effect is enabled.
                // Otherwise the overlay goes to GONE, the same as on focus loss.
                if (hasFocus && draweeCardView.isFocusEffectEnabled)
                {
                    // Cards with type 1 hide their overlay while focused. Every other type shows
                    // it.
                    if (draweeCardView.cardType == 1)
                    {
                        val focusOverlay = draweeCardView.focusOverlay
                        if (focusOverlay != null && !draweeCardView.isOverlayLocked)
                        {
                            // INVISIBLE keeps the overlay's space, whereas GONE below drops it
                            // from layout.
                            focusOverlay.visibility = View.INVISIBLE
                        }
                    } else
                    {
                        val focusOverlay2 = draweeCardView.focusOverlay
                        if (focusOverlay2 != null && !draweeCardView.isOverlayLocked)
                        {
                            focusOverlay2.visibility = View.VISIBLE
                        }
                    }
                } else
                {
                    val focusOverlay3 = draweeCardView.focusOverlay
                    if (focusOverlay3 != null && !draweeCardView.isOverlayLocked)
                    {
                        focusOverlay3.visibility = View.GONE
                    }
                }
            }
        }
    }
}
