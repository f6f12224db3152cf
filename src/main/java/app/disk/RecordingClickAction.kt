package app.disk

import app.moviedetails2.RecordingItemPresenter
import app.series.MovieContent
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.log.AppLogger
import com.symerex.client.connect.core.recording.RecordingResultCallback

/**
 * The result of a recording action started from a movie card's primary button: the card's
 * actions are bound again, so its buttons and info card show the recording state that follows.
 */
class RecordingClickAction(
    private val presenter: RecordingItemPresenter,
    private val holder: RecordingItemPresenter.RecordingViewHolder,
    private val content: ContentData,
    private val movieContent: MovieContent
) : RecordingResultCallback {

    override fun onResult(result: Int, error: String?, subscriptionSuccess: Boolean) {
        if (error != null) {
            AppLogger.getInstance().error("RecordingClickAction", "Record action $result failed: $error")
        }
        presenter.bindActions(holder, content, movieContent)
    }
}
