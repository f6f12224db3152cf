package recordings

import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.recording.RecordingItemView

/** A list of recordings (core.epg.ClickHandler's recording click): who handles a recording's click, if anyone. */
class RecordingsAdapter(val recordingActions: RecordingActions?) {
    interface RecordingActions {
        fun onRecordClicked(content: ContentData?, view: RecordingItemView)
    }
}
