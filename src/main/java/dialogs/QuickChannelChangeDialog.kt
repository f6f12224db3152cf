package dialogs

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.hay.tv.platform.R

/**
 * The TV player's hint that the channel keys change channels quickly. It is shown under the helper
 * overlay tag, so TvControllerFragment.dismissHelperOverlay takes it down; app.aggregator.TaskDispatcher
 * kind 5 marks it shown (LifecycleTracker flag "quickChannelChangeInfoShown") and shows it.
 */
class QuickChannelChangeDialog : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        AlertDialog.Builder(requireContext())
            .setMessage(R.string.quick_channel_change_info)
            .setPositiveButton(R.string.close, null)
            .create()

    companion object {
        const val TAG = "HelperOverlayFragment"

        /** Shows the hint in [fragmentManager]; without a manager (the player is not attached) nothing shows. */
        @JvmStatic
        fun show(fragmentManager: FragmentManager?) {
            fragmentManager?.let { QuickChannelChangeDialog().show(it, TAG) }
        }
    }
}
