/*
 * Runs a completion step chosen by actionType. 0 publishes the model's recording lists to a
 * ManageRecordingsViewModel, and any other value marks a ProgressiveRecordingRepository
 * "completed".
 */
package com.symerex.client.connect.core.recording

import io.reactivex.rxjava3.functions.Action

class StateUpdateAction(
    val parentReferent: Any,
    val actionType: Int
) : Action {

    override fun run() {
        when (actionType) {
            // Each getRecordings call reads the model when the action runs. postValue lets this
            // run off the main thread, and LiveData delivers the values on the main thread.
            0 -> with(parentReferent as ManageRecordingsViewModel) {
                val moviesType = ManageRecordingsModel.RecordingType.MOVIES
                allContent.postValue(model.getRecordings(moviesType))
                // allContent carries movies only, while recordedData pairs movies with episodes
                // and a false flag.
                recordedData.postValue(
                    ManageRecordingsViewModel.RecordedData(
                        model.getRecordings(moviesType),
                        model.getRecordings(ManageRecordingsModel.RecordingType.EPISODES),
                        false
                    )
                )
                deletedData.postValue(
                    ManageRecordingsViewModel.DeletedData(
                        model.getRecordings(ManageRecordingsModel.RecordingType.DELETED_MOVIE),
                        model.getRecordings(ManageRecordingsModel.RecordingType.DELETED_EPISODES)
                    )
                )
                savedData.postValue(
                    ManageRecordingsViewModel.SavedData(
                        model.getRecordings(ManageRecordingsModel.RecordingType.SAVED_MOVIES),
                        model.getRecordings(ManageRecordingsModel.RecordingType.SAVED_EPISODES)
                    )
                )
            }
            else -> (parentReferent as ProgressiveRecordingRepository).state = "completed"
        }
    }
}
