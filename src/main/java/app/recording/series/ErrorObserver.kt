package app.recording.series

import android.view.View
import androidx.lifecycle.Observer
import com.symerex.client.connect.core.recording.ManageRecordingsViewModel
import com.symerex.client.connect.core.ui.ToastHelper

/**
 * The TV recordings screen's observers by kind: 0 a failed load of the recordings (while the
 * screen holds only the meter row, the empty message says so; recordings already shown stay),
 * 1 the quota-upgraded notice (a toast, once, when the value is true).
 */
class ErrorObserver(
    val owner: ManageRecordingsFragment2, val kind: Int
) : Observer<Any?> {

    override fun onChanged(o: Any?) {
        when (kind) {
            0 -> {
                o as ManageRecordingsViewModel.Error? ?: return
                val rows = owner.rowsAdapter
                if (rows != null && rows.size() <= 1) {
                    owner.emptyTitleView.text = owner.strings.resolveString(2132018769)
                    owner.emptyTitleView.visibility = View.VISIBLE
                }
            }
            else -> {
                if (o as Boolean? == true) {
                    ToastHelper.show(owner.requireContext(), owner.strings.resolveString(2132018220), ToastHelper.Duration.LONG)
                }
            }
        }
    }
}
