package recordingoptions

import app.screens.PlaybackBaseFragment
import com.symerex.client.connect.core.datasources.ContentData

/** The TV screen of the actions on one recording or series recording. */
class RecordingActionsFragment : PlaybackBaseFragment() {

    /** Sets the recording the screen is about, as a content item ([contentData]). */
    fun setContent(content: ContentData) {
        contentData = content
    }

    override fun getTitle(): String = "Recording Actions"
}
