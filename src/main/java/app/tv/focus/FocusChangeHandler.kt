/*
 * Handles focus changes for several TV presenters through one listener, choosing the behaviour
 * from the type code passed at construction. Codes 0, 1 and 2 handle replay tiles, filter options
 * and recording meter tabs; any other code is treated as a recording list row. The target
 * presenter and holder must match that code, otherwise the casts throw ClassCastException when
 * focus first changes.
 */
package app.tv.focus

import android.view.View

import androidx.leanback.widget.Presenter

import app.recording.series.RecordingListPresenter
import app.recording.series.RecordingMeterPresenter
import app.tv.filter.FilterPresenter

import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.util.prepareFocus

internal class FocusChangeHandler(

        private val target: Presenter,
        private val holder: Presenter.ViewHolder,
        private val type: Int

): View.OnFocusChangeListener {

    override fun onFocusChange(view: View, focused: Boolean) {

        when(type) {

            0 -> {
                val presenter = target as ReplayProgramPresenter
                val viewHolder = holder as ReplayProgramPresenter.TileViewHolder

                // A focused tile always shows its overlay; losing focus restores whatever
                // visibility the presenter currently holds.
                viewHolder.overlay.visibility = if(focused) View.VISIBLE else presenter.visibility
            }
            1 -> {
                val presenter = target as com.symerex.client.connect.tv.presenters.FilterOptionPresenter
                val viewHolder = holder as com.symerex.client.connect.tv.presenters.FilterViewHolder

                // Presenters with showInfo set are left untouched, so their info areas keep their
                // existing visibility.
                if(presenter.showInfo.not()) {

                    // A focused card tagged SELECT_ALL hides its info area but keeps its space,
                    // any other focused card shows it, and losing focus removes it from the
                    // layout.
                    viewHolder.card.infoArea.visibility = when {

                        focused && viewHolder.card.tag == "SELECT_ALL" -> View.INVISIBLE
                        focused -> View.VISIBLE
                        else -> View.GONE
                    }
                }
            }
            2 -> {
                val presenter = target as RecordingMeterPresenter
                val viewHolder = holder as RecordingMeterPresenter.RecordingMeterViewHolder

                // The presenter's focusedTab picks the tab below; for example focusedTab 3 yields
                // thirdTab's id, while 1 or any unlisted value yields firstTab's.
                val nextFocusDown = when {

                    presenter.focusedTab == 2 -> viewHolder.secondTab.id
                    presenter.focusedTab == 4 -> viewHolder.fourthTab.id
                    presenter.focusedTab == 3 -> viewHolder.thirdTab.id
                    else -> viewHolder.firstTab.id
                }

                // Set on both gaining and losing focus, so moving down always goes to the tab
                // chosen from the current focusedTab.
                view.nextFocusDownId = nextFocusDown
            }
            else -> {
                val presenter = target as RecordingListPresenter

                // Nothing happens on losing focus or when the config is disabled; the view holder
                // is cast only after this check passes.
                if(AppManager.getConfig().isEnabled() && focused) {

                    val mode = presenter.mode

                    val viewHolder = holder as RecordingListPresenter.RecordingViewHolder

                    // Checks run in order and the first match takes focus and returns: mode 2 with
                    // a visible record button, then mode 5, then mode 4 with a visible record
                    // button.
                    if(mode == 2 && viewHolder.recordButton.visibility == View.VISIBLE) {

                        viewHolder.recordButton.prepareFocus()
                        viewHolder.recordButton.requestFocus()
                        return
                    }

                    if(mode == 5) {

                        viewHolder.editButton.prepareFocus()
                        viewHolder.editButton.requestFocus()
                        return
                    }

                    if(mode == 4 && viewHolder.recordButton.visibility == View.VISIBLE) {

                        viewHolder.recordButton.prepareFocus()
                        viewHolder.recordButton.requestFocus()
                        return
                    }

                    else {

                        viewHolder.primaryButton.prepareFocus()
                        viewHolder.primaryButton.requestFocus()
                    }
                }
            }
        }
    }
}
