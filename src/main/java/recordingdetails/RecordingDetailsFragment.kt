package recordingdetails

import app.screens.PlaybackBaseFragment
import com.symerex.client.connect.core.datasources.ContentData

/** The TV details screen of one recording, which a deep link opens over the recording settings. */
class RecordingDetailsFragment : PlaybackBaseFragment() {

    /** The recording shown, as a content item. */
    var content: ContentData? = null

    override fun getTitle(): String = "Recording Details"
}
