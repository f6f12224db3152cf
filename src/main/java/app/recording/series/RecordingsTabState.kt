/*
 * Holds the manage-recordings tab state: the 1-based selected tab starting at 1, the active
 * profile read once at construction, and the usage data. selectTab records a new tab, logs it and
 * asks the listener's fragment to load it.
 */
package app.recording.series

import com.symerex.client.connect.core.login.ProfileManager
import com.symerex.client.connect.core.log.AppLogger
import com.symerex.client.connect.mobile.recordings.RecordingUsageSummaryHelper
import com.symerex.client.rest.data.Profile

class RecordingsTabState(
    profileManager: ProfileManager, @JvmField var recordingsData: RecordingUsageSummaryHelper,
    private val listener: ManageRecordingsFragment2.NoOpCallback
) {

    val profile: Profile? = profileManager.getActiveProfile()
    @JvmField var selectedTab = 1

    fun selectTab(index: Int) {

        // Selecting the current tab again does nothing, so loadTab isn't called twice in a row for
        // one tab.
        if (selectedTab != index) {

            selectedTab = index
            AppLogger.getInstance().log(TAG, "OnSelectedTabChanged: $index")
            listener.fragment.loadTab(index)
        }
    }

    companion object {

        private const val TAG = "ManageRecordings"
    }
}
