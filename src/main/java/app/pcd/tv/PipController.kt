package app.pcd.tv

import android.os.Handler
import android.os.Looper
import androidx.leanback.widget.Presenter
import app.profile.TaskRunnable
import app.tv.filter.ExtendedRowData
import com.symerex.client.connect.core.epg.Channel
import com.symerex.client.connect.tv.presenters.DraweeCardView

class PipController(val activity: androidx.fragment.app.FragmentActivity) {
    /**
     * Bound to the main looper, so anything posted runs on the UI thread.
     */
    val handler: Handler = Handler(Looper.getMainLooper())
    val hideRunnable: TaskRunnable = TaskRunnable(this, 19)
    lateinit var pipListRowPresenter: ExtendedRowData
    var pipViewHolder: Presenter.ViewHolder? = null
    var currentEpg: Channel? = null

    /**
     * Resets the bound card's views and drops the payload only when a view holder and payload
     * exist. currentEpg is always cleared.
     */
    fun releasePip() {
        val vh = pipViewHolder
        if (vh != null) {
            val presenter = pipListRowPresenter
            val view = vh.view
            val payload = presenter.payload
            if (payload != null) {
                payload.resetViews(view as DraweeCardView)
                presenter.payload = null
            }
        }
        currentEpg = null
    }

    /** The presenter of the PIP row whose card has focus ([pipListRowPresenter]). */
    var presenter: ExtendedRowData
        get() = pipListRowPresenter
        set(value) {
            pipListRowPresenter = value
        }

    /** The focused card of the PIP row ([pipViewHolder]). */
    var itemViewHolder: Presenter.ViewHolder?
        get() = pipViewHolder
        set(value) {
            pipViewHolder = value
        }

    /** The live channel of the focused card ([currentEpg]). */
    var channel: Channel?
        get() = currentEpg
        set(value) {
            currentEpg = value
        }

    /** Posted a short while after a live card gets focus: previews its channel in the card. */
    val previewRunnable = Runnable { startPreview() }

    /** Plays [channel] in the focused card through the row presenter's inline player. */
    fun startPreview() {
        val previewChannel = currentEpg ?: return
        val card = pipViewHolder?.view as? android.view.ViewGroup ?: return
        val helper = pipListRowPresenter.payload ?: app.playback5.InlinePlayerHelper().also { pipListRowPresenter.payload = it }
        helper.showInlinePlayer(activity, card, previewChannel)
    }

    /** Drops a pending preview and stops the one playing (focus moved, or the screen stops). */
    fun cancel() {
        handler.removeCallbacks(previewRunnable)
        if (::pipListRowPresenter.isInitialized) {
            releasePip()
        }
    }
}
