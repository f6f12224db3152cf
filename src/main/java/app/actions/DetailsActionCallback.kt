package app.actions

import app.series.EpisodeContent
import app.tv.details.EpisodePresenter
import com.symerex.client.connect.core.log.AppLogger
import com.symerex.client.connect.core.recording.RecordingResultCallback

/**
 * Told the result of a record action on a TV episode row: the row ([vh] of [presenter], showing
 * [content]) is bound again so its record button and status show the new state. [kind] is the
 * row kind the presenter passes (8: an episode row).
 */
class DetailsActionCallback(
    val presenter: EpisodePresenter,
    val vh: EpisodePresenter.EpisodeViewHolder,
    val content: EpisodeContent,
    val kind: Int
) : RecordingResultCallback {

    override fun onResult(result: Int, error: String?, subscriptionSuccess: Boolean) {
        if (error != null) {
            AppLogger.getInstance().error("DetailsActionCallback", "Record action $result failed: $error")
        }
        presenter.bindViewHolder(vh, content)
    }
}
