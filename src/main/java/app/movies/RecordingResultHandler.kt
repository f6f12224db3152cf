package app.movies

import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.recording.RecordingResultCallback
import io.reactivex.rxjava3.functions.Consumer

/**
 * Follows the recording shown on the TV movie recording details screen: a recording loaded again
 * becomes the content the screen's manage button acts on, and the result of a button's recording action loads it again so
 * the buttons follow its new state (errors are shown by the action itself).
 */
class RecordingResultHandler(val fragment: MovieRecordingDetailsFragment) : Consumer<ContentData>, RecordingResultCallback {

    override fun accept(content: ContentData) {
        fragment.contentData3 = content
    }

    override fun onResult(result: Int, error: String?, subscriptionSuccess: Boolean) {
        if (fragment.isAdded && fragment.view != null) {
            fragment.refreshRecording()
        }
    }
}
