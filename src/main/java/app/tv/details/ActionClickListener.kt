/*
 * Routes a click to one of three handlers chosen by type: type 0 sends an action to a row
 * presenter's listener, type 1 plays a postroll model's upcoming episode, and any other value
 * starts a series recording through a recordings adapter. The target and extra are held untyped
 * and cast only inside onClick, so a target or extra that does not match the type fails with a
 * ClassCastException at click time, not at construction.
 */
package app.tv.details

import android.app.Activity
import android.view.View
import androidx.leanback.widget.Action
import app.content.isAvailable
import recordings.ui.RecordingsAdapter
import app.series.MovieContent
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.recording.RecordingManager
import com.symerex.client.connect.core.util.CallbackAdapter
import com.symerex.client.connect.mobile.recordings.SeriesRecordingActionHandler
import postroll.PostrollActions
import postroll.PostrollModel

class ActionClickListener : View.OnClickListener {
    // Selects which of the click handlers below this listener runs
    val type: Int
    val data: ContentData?
    val target: Any
    val extra: Any

    /**
     * Postroll form: type is fixed to 1, so the actions become the target and the model the extra.
     */
    constructor(data: ContentData?, actions: PostrollActions, model: PostrollModel) {
        type = 1
        this.data = data
        target = actions
        extra = model
    }

    override fun onClick(view: View) {
        when (type) {
            0 -> {
                // Type 0 expects a details row presenter target and a MovieContent extra. It always sends an
                // Action with id 2.
                val model = extra as MovieContent
                (target as ContentRowPresenter<*, *>).actionListener.onAction(
                    Action(2L), data,
                    model.isPrimary
                )
            }
            1 -> {
                val actions = target as PostrollActions
                val model = extra as PostrollModel
                if (data != null) {
                    // Nothing happens when data is null or the model has no upcoming episode; data
                    // only gates the call and is not passed on.
                    model.upcomingEpisode?.let(actions::onPlayCurrent)
                }
            }
            else -> {
                val adapter = target as RecordingsAdapter
                // Ignores further clicks while a recording request is pending
                if (!RecordingsAdapter.clickInProgress) {
                    RecordingsAdapter.clickInProgress = true
                    val content = data
                    // An unavailable item clears the shared flag at once so later clicks work;
                    // when a request is sent, this method leaves the flag set.
                    if (!content.isAvailable) {
                        RecordingsAdapter.clickInProgress = false
                    } else {
                        SeriesRecordingActionHandler(
                            extra as Activity,
                            adapter.recordingManager
                        ).recordViaPresenter(content!!, RecordingClickCallback(adapter))
                    }
                }
            }
        }
    }

    constructor(target: Any, data: ContentData?, extra: Any, type: Int) {
        this.type = type
        this.target = target
        this.data = data
        this.extra = extra
    }
}
