package app.recording.series

import androidx.lifecycle.Observer
import com.symerex.client.connect.core.recording.ManageRecordingsViewModel
import com.symerex.client.connect.core.recording.ManageRecordingsViewModel.DeletedData
import com.symerex.client.connect.core.ui.ToastHelper
import com.symerex.client.util.TimeUtils
import com.symerex.client.connect.mobile.R

/**
 * The TV recordings screen's observers by kind: 0 the post-recording download status ("error" or
 * "in_progress" shows its toast and marks the status as seen; any other status shows nothing),
 * 1 the recently deleted recordings (the deleted tab reloads while it is selected).
 */
class StatusObserver(
    val owner: ManageRecordingsFragment2, val kind: Int
) : Observer<Any?> {

    override fun onChanged(o: Any?) {
        when (kind) {
            0 -> {
                val messageId = when (o as String?) {
                    "error" -> R.string.download_crid_error
                    "in_progress" -> R.string.recording_download_in_progress
                    else -> return
                }
                ToastHelper.show(owner.requireContext(), owner.strings.resolveString(messageId), ToastHelper.Duration.LONG)
                ManageRecordingsViewModel.lastRefreshTime = TimeUtils.now()
            }
            else -> {
                o as DeletedData? ?: return
                if (owner.recordingsPresenter.selectedTab == 4) {
                    owner.loadTab(4)
                }
            }
        }
    }
}
