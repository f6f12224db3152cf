package com.symerex.client.connect.core.recording

import io.reactivex.rxjava3.functions.Action

/**
 * Tries a series' episode recording again (the retry of its error dialog, or the confirmation of
 * RecordingActions.editSeriesOptions): records the task's chosen episodes through the handler.
 */
class PerformLoginAction(
    private val handler: RecordingActionHandler,
    private val task: SeriesRecordingTask,
    private val callback: RecordingResultCallback,
    private val kind: Int
) : Action {
    override fun run() {
        handler.recordEpisodes(task, callback)
    }
}
