package recordingoptions

import app.screens.PlaybackBaseFragment
import com.symerex.client.connect.core.datasources.ContentData

/** The TV screen that manages one recording or series recording (keep, delete, options). */
class ManageRecordingFragment : PlaybackBaseFragment() {

    /** Sets the recording the screen is about, as a content item ([contentData]). */
    fun setContent(content: ContentData) {
        contentData = content
    }

    override fun getTitle(): String = "Manage Recording"
}
