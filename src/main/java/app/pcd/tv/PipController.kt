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
}
