/*
 * Dispatches focus changes by `mode` to one of four targets: LiveTvFragment, the overlay layout's
 * local channels hint, a ToggleController, or FilterPresenter. Mode 3 and above reach the
 * FilterPresenter branch. The target is cast to match the mode, so a mismatch throws on the first
 * focus change.
 */
package app.filter

import android.view.View
import app.toggle.ToggleController
import app.tv.filter.FilterPresenter
import alert.ClickDispatcher
import com.symerex.client.connect.tv.live.LiveTvFragment
import com.symerex.client.connect.tv.live.TransitionOverlayLayout

class FocusChangeHandler(
    val target: Any,
    val mode: Int
) : View.OnFocusChangeListener
{
    override fun onFocusChange(view: View, hasFocus: Boolean)
    {
        when (mode)
        {
            0 ->
            {
                val liveTvFragment = target as LiveTvFragment
                // This acts only when the fragment is visible and gains focus. Each such gain
                // refreshes the content and installs a new search click listener.
                if (liveTvFragment.isVisible && hasFocus)
                {
                    liveTvFragment.updateContent()
                    liveTvFragment.buttonSearch.setOnClickListener(ClickDispatcher(liveTvFragment, 3))
                }
            }
            1 ->
            {
                val layout = target as TransitionOverlayLayout
                layout.localChannelsButtonHint.visibility = if (hasFocus) View.VISIBLE else View.INVISIBLE
            }
            2 ->
            {
                val controller = target as ToggleController
                controller.focused = hasFocus
                // The controller is refreshed with the new focus state before a focus loss
                // deactivates it and clears `pending`.
                controller.refresh()
                if (!hasFocus)
                {
                    controller.setActive(false)
                    controller.pending = false
                }
            }
            else ->
            {
                val presenter = target as FilterPresenter
                if (hasFocus)
                {
                    // Gaining focus clears `genreFocused` and sends the current active genre to
                    // `genreSubject` again, so subscribers get it even though it is unchanged.
                    // Nothing is sent when no genre is active, and losing focus does nothing.
                    presenter.genreFocused = false
                    val model = presenter.filterModel
                    val genre = model.activeGenre
                    if (genre != null) model.genreSubject.onNext(genre)
                }
            }
        }
    }
}
