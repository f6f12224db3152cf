/*
 * Dispatches a button click by the kind code fixed at construction, casting owner and payload to
 * the types that branch needs. The row kind passes its content item to a callback with action code
 * 5, and the recording kind does the same with action code 2. The agreement kind reports
 * acceptance and closes the hosting activity. The focus kind stores the focused view's id before
 * passing the click on. KIND_EPISODE, and any unlisted code, sends the series' latest episode to
 * the details action listener.
 */
package app.ui.handlers

import android.view.View
import android.widget.Button
import androidx.leanback.widget.Action
import app.series.SeriesContent
import app.tv.details.BaseDetailsPresenter
import app.tv.details.SeriesDetailsPresenter
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.mobile.recordings.RecordingItemAdapter
import com.symerex.client.connect.mobile.settings.AgreementFragment

/**
 * Click listener shared by several views; [kind] selects the action and
 * [owner] and [payload] carry the objects the action works on.
 */
class ButtonClickListener(
    private val kind: Int,
    private val owner: Any,
    private val payload: Any?,
) : View.OnClickListener {

    override fun onClick(v: View) {
        when (kind) {
            KIND_MODULE -> {
                val presenter = owner as ContentRowPresenter
                val item = payload as ContentData
                // Uses the same presenter callback as ActionClickListener's module kind but with
                // code 5; ContentRowPresenter attaches this to its view-details button.
                presenter.callback.onAction(5, item)
            }
            KIND_RECORDING -> {
                val adapter = owner as RecordingItemAdapter
                val item = payload as ContentData
                adapter.callback?.onAction(2, item)
            }
            KIND_AGREEMENT -> {
                val fragment = owner as AgreementFragment
                val button = payload as Button
                // Acceptance is reported before the button is made unclickable and the activity
                // finished, so the listener runs while the fragment still has its activity.
                fragment.viewModel.acceptListener?.onAccepted()
                button.isClickable = false
                fragment.activity?.finish()
            }
            KIND_FOCUS -> {
                val presenter = owner as BaseDetailsPresenter
                // Remember which view had focus before forwarding the click.
                val focused = v.findFocus()
                // findFocus searches the clicked view and its descendants; when none of them holds
                // focus the stored id becomes null.
                presenter.lastFocusedId = focused?.id
                // A null payload is allowed: the focus id is still recorded but the click is not
                // forwarded.
                val listener = payload as View.OnClickListener?
                listener?.onClick(v)
            }
            else -> {
                // Reached by KIND_EPISODE and by every other unlisted code, so those need a
                // SeriesDetailsPresenter owner and a SeriesContent payload.
                val presenter = owner as SeriesDetailsPresenter
                val series = payload as SeriesContent
                // Action id 1 goes to the listener together with the latest available episode and
                // the series info.
                val action = Action(1L)
                val episode: ContentData = series.latestAvailableEpisode
                presenter.actionListener.onActionClicked(action, episode, series.seriesInfo)
            }
        }
    }

    companion object {
        const val KIND_MODULE = 0
        const val KIND_RECORDING = 1
        const val KIND_AGREEMENT = 2
        const val KIND_FOCUS = 3
        const val KIND_EPISODE = 4
    }
}
