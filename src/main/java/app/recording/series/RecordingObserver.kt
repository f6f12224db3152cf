/*
 * Reacts to two LiveData streams for ManageRecordingsFragment2, picked by kind. Kind 0 takes a
 * RecordingUsageSummaryHelper, stores it on the fragment's recordingsPresenter and refreshes
 * adapter position 0. When tab 3 or 4 is selected, it also rebuilds the header message from the
 * new usage summary. Any other kind takes SavedData and only reloads tab 3 when that tab is
 * selected.
 */
package app.recording.series

import androidx.lifecycle.Observer
import com.symerex.client.connect.core.recording.RecordingManager
import com.symerex.client.connect.core.recording.RecordingUtils
import com.symerex.client.connect.core.recording.ManageRecordingsViewModel.SavedData
import com.symerex.client.connect.mobile.recordings.RecordingUsageSummaryHelper

class RecordingObserver(
    val owner: ManageRecordingsFragment2, val kind: Int
) : Observer<Any?> {

    override fun onChanged(o: Any?) {

        when (kind) {
            0 -> {
                val data = o as RecordingUsageSummaryHelper
                owner.recordingsPresenter.recordingsData = data
                // The range (0, 1) covers one item at position 0, so only that row rebinds with
                // the new data.
                owner.rowsAdapter.notifyArrayItemRangeChanged(0, 1)

                val selectedTab = owner.recordingsPresenter.selectedTab
                val usageSummary = data.recordingUsageSummary
                if (selectedTab == 3) {
                    val dndData = owner.recordingsViewModel.savedData.value
                    // The message counts the entries of the merged saved DND lists.
                    owner.setHeaderMessage(
                        RecordingUtils.getDndTimeUsedMessage(
                            RecordingUtils.mergeContentListsReversed(dndData)
                                .size, usageSummary
                        )
                    )
                } else if (selectedTab == 4) {
                    // The results for the movies and tv categories are combined with + and passed,
                    // with the summary, to build the trash message.
                    val movies = RecordingManager.recordingStorage.deleteRecordingsOnHoldInCategory("movies")
                    val episodes = RecordingManager.recordingStorage.deleteRecordingsOnHoldInCategory("tv")
                    owner.setHeaderMessage(
                        RecordingUtils.getTrashTimeUsedMessage(
                            movies + episodes, usageSummary
                        )
                    )
                }
            }
            else -> {
                // A value that isn't SavedData throws ClassCastException.
                val data = o as SavedData
                if (owner.recordingsPresenter.selectedTab == 3) {
                    owner.loadTab(3)
                }
            }
        }
    }
}
