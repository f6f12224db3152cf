package removal

import com.symerex.client.connect.core.R
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.recording.RecordingActionBase
import com.symerex.client.connect.core.recording.RecordingActionHandler
import com.symerex.client.connect.core.recording.RecordingResultCallback
import io.reactivex.rxjava3.functions.Action

/**
 * Two uses: the "no" of a removal question (reports the action cancelled to the callback), and
 * the message after a series recording moved to other channels ("recorded on [channelNames]").
 */
class ContentRunnable private constructor(
    private val presenter: RecordingActionBase?,
    private val contentData: ContentData,
    private val callback: RecordingResultCallback?,
    private val channelNames: String?
) : Action {

    constructor(handler: RecordingActionHandler, contentData: ContentData, callback: RecordingResultCallback?, kind: Int) :
        this(null, contentData, callback, null)

    constructor(presenter: RecordingActionBase, contentData: ContentData, channelNames: String?, kind: Int) :
        this(presenter, contentData, null, channelNames)

    override fun run() {
        if (presenter == null) {
            RecordingActionBase.notifyCancelled(callback)
        } else {
            presenter.showToast(presenter.context.getString(R.string.recording_series_channels_toast,
                RecordingActionBase.getContentName(contentData), channelNames.orEmpty()))
        }
    }
}
