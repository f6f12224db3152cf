/*
 * Runs once the series recording actions have finished. It hides the loading indicator, clears the
 * task's loaded content and then shows a message chosen by ActionFlags.flag. The result goes to
 * the callback last.
 */
package com.symerex.client.connect.core.recording

import com.symerex.client.connect.core.R
import com.symerex.client.connect.core.util.ImmutableMap
import io.reactivex.rxjava3.functions.Consumer

/**
 * Shows the result message after a series was recorded, based on the [RecordingActionHandler.ActionFlags],
 * and reports the result to the [callback]
 */
class SeriesEpisodeCountAccept(val owner: RecordingActionHandler,
    val seriesState: SeriesRecordingTask,
    val seriesTitle: String, val episodeCount: Int,
    val callback: RecordingResultCallback
) : Consumer<RecordingActionHandler.ActionFlags> {
    override fun accept(actionFlags: RecordingActionHandler.ActionFlags) = owner.run {
        presenter!!.hideLoadingIndicator()
        seriesState.contentLoaded = emptyList()
        val view = presenter!!
        // A false flag gives the confirmation, so an episodeCount of 3 and a title of "News" fill
        // {EPISODE_COUNT} and {SERIES_TITLE}. A true flag, as set by RecordingsQuotaChangeListener
        // with methodId 0, gives the not-recorded message.
        val title = if (!actionFlags.flag) {
            view.strings.getFormattedString(
                R.string.series_recording_conf,
                ImmutableMap.of(
                    "{EPISODE_COUNT}",
                    episodeCount.toString(), "{SERIES_TITLE}", seriesTitle
                )
            )
        } else view.strings.getString(R.string.series_not_recorded)
        view.showMessage(title)
        // The callback receives the same arguments whichever message was shown.
        callback.onRecordingResult(
            4,
            "", true
        )
    }
}
