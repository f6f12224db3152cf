package app.tv.details

import android.view.View

import app.series.SeriesContent

import com.symerex.client.connect.core.datasources.ContentData

/**
 * [android.view.View.OnClickListener] that sends a [androidx.leanback.widget.Action] with id 2 for the given
 * content to the action listener of the owning presenter
 */
class ActionClickListener2(val presenter: SeriesDetailsPresenter, val contentData: ContentData,
                           val model: SeriesContent) : View.OnClickListener {

    /**
     * A new action is built for each click, and the position is read from the model at click time.
     */
    override fun onClick(v: View) {
        val action = androidx.leanback.widget.Action(2)
        presenter.actionListener.onAction(action, contentData, model.isEnabled())
    }
}
