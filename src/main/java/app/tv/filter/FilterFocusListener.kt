/*
 * Reacts to focus changes for two kinds of rows, chosen by kind. With kind 0, the target is a
 * FilterPresenter genre button. Gaining focus marks the presenter as genre-focused, makes its all
 * button focusable, pushes the genre to the model and highlights the button. Losing focus clears
 * the background. Any other kind selects a RecordingMeterPresenter tab, but only on gaining focus.
 */
package app.tv.filter

import android.graphics.Color
import android.view.View
import androidx.leanback.widget.Presenter
import com.symerex.client.connect.core.log.AppLogger
import com.symerex.client.connect.core.util.ClientUtils
import com.symerex.client.connect.tv.R
import filter.Filter
import app.recording.series.RecordingMeterPresenter
import app.recording.series.RecordingsTabState

class FilterFocusListener(
    @JvmField val presenter: Presenter,
    @JvmField val item: Any,
    @JvmField val holder: Presenter.ViewHolder,
    @JvmField val kind: Int,
) : View.OnFocusChangeListener {
    override fun onFocusChange(view: View, hasFocus: Boolean) {
        // The casts below throw ClassCastException if presenter, item or holder don't match the
        // kind.
        when (kind) {
            0 -> {
                val p = presenter as FilterPresenter
                val g = item as Filter
                val h = holder as FilterPresenter.FilterListRowViewHolder
                val model = p.filterModel
                val btn = h.genreButton
                if (hasFocus) {
                    p.genreFocused = true
                    p.allFocusable = true
                    p.allButton?.isFocusable = true
                    AppLogger.getInstance().debug("FilterModel", "onGenreFocused: $g")
                    model.genreSubject.onNext(g)
                    btn.setBackgroundColor(ClientUtils.getColorCompat(view.context, R.color.baby_blue))
                    val ctx = btn.context
                    @Suppress("DEPRECATION")
                    btn.background = ctx.resources.getDrawable(R.drawable.border_box_rect, ctx.theme)
                } else {
                    btn.setBackgroundColor(Color.TRANSPARENT)
                    btn.background = null
                }
                // Runs on both gain and loss, after the background change, so the underline is
                // always recomputed. setUnderline drops it while the button reports focus.
                val active = model.isActiveGenre(g)
                FilterPresenter.setUnderline(h, active)
            }
            else -> {
                val p = presenter as RecordingMeterPresenter
                if (hasFocus) {
                    // Tab 2 is set on both the presenter and the tab state before the holder is
                    // refreshed.
                    p.focusedTab = 2
                    (item as RecordingsTabState).selectTab(2)
                    p.updateTabFocus(holder as RecordingMeterPresenter.RecordingMeterViewHolder)
                }
            }
        }
    }
}
