package presenters

import android.view.View
import android.widget.ImageView
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.recording.RecordingUtils

/**
 * The record mark of a TV card: the recording icon while the item records, the recorded icon when
 * a recording of it exists, hidden otherwise (the same icons as the details metadata line).
 */
class TvRecordButtonPresenter {
    fun bind(view: ImageView, content: ContentData) {
        val programId = content.programId
        val icon = when {
            RecordingUtils.isRecording(programId, null) -> 2131231525
            !RecordingUtils.findRecordingId(programId).isNullOrBlank() -> 2131231237
            else -> -1
        }
        if (icon == -1) {
            view.visibility = View.GONE
        } else {
            view.setImageResource(icon)
            view.visibility = View.VISIBLE
        }
    }
}
