/*
 * One completion Action that covers two cases, selected by kind. Kind 0 expects a
 * ManageRecordingsViewModel and posts its model's loaded lists into the four section LiveData
 * fields. Any other kind expects a ManageRecordingsModel and asks its refresh policy handler to
 * sync watched state. The target is cast without a check, so a target that does not match its kind
 * throws ClassCastException when run.
 */
package com.symerex.client.connect.core.recording

import com.symerex.client.connect.core.models.LoadingStatus

class RefreshRecordingsTask(private val target: Any, private val kind: Int) : io.reactivex.rxjava3.functions.Action {
    override fun run() {
        when (kind) {
            // All recordings loaded: publish every section of the model
            0 -> {
                val viewModel = target as ManageRecordingsViewModel
                // COMPLETE is posted before the sections. Because every call uses postValue, this
                // can run on any thread.
                viewModel.loadingStatus.postValue(LoadingStatus.COMPLETE)
                val model = viewModel.model
                viewModel.recordedData.postValue(
                    ManageRecordingsViewModel.RecordedData(
                        model.getRecordings(ManageRecordingsModel.RecordingType.MOVIES),
                        model.getRecordings(ManageRecordingsModel.RecordingType.EPISODES),
                        true
                    )
                )
                // The field order is movies, series, then individual episodes, matching
                // SCHEDULED_MOVIE, SCHEDULED_SERIES and SCHEDULED_EPISODES.
                viewModel.scheduledData.postValue(
                    ManageRecordingsViewModel.ScheduledData(
                        model.getRecordings(ManageRecordingsModel.RecordingType.SCHEDULED_MOVIE),
                        model.getRecordings(ManageRecordingsModel.RecordingType.SCHEDULED_SERIES),
                        model.getRecordings(ManageRecordingsModel.RecordingType.SCHEDULED_EPISODES)
                    )
                )
                // Deleted and saved sections each pair a movie type with an episode type.
                viewModel.deletedData.postValue(
                    ManageRecordingsViewModel.DeletedData(
                        model.getRecordings(ManageRecordingsModel.RecordingType.DELETED_MOVIE),
                        model.getRecordings(ManageRecordingsModel.RecordingType.DELETED_EPISODES)
                    )
                )
                viewModel.savedData.postValue(
                    ManageRecordingsViewModel.SavedData(
                        model.getRecordings(ManageRecordingsModel.RecordingType.SAVED_MOVIES),
                        model.getRecordings(ManageRecordingsModel.RecordingType.SAVED_EPISODES)
                    )
                )
            }
            else -> (target as ManageRecordingsModel).refreshPolicyHandler.syncWatchedState()
        }
    }
}
