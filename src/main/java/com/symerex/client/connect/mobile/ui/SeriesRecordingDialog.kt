package com.symerex.client.connect.mobile.ui

import android.app.Dialog
import androidx.fragment.app.FragmentActivity
import com.hay.tv.platform.R
import seriesrecording.SeriesRecordingFragment

class SeriesRecordingDialog(context: FragmentActivity,
                            private val fragment: SeriesRecordingOptionsFlowFragment,
                            theme: Int)
    : Dialog(context, theme) {

    /**
     * Dismissing with no presenter result still reports onDismissed, so the caller is told even
     * when the flow closes without a choice.
     */
    override fun dismiss() {
        super.dismiss()

        if (fragment.seriesOptionsPresenter.result == null) {
            // No result was set, so notify the callback
            fragment.seriesOptionsPresenter.callback?.onDismissed(0, false)
        }
    }

    /**
     * Back from a sub-screen returns to the recording screen; only the top screen or an empty
     * container closes the dialog.
     */
    override fun onBackPressed() {
        val currentFragment = fragment.childFragmentManager.findFragmentById(R.id.fragment_container)

        when (currentFragment) {
            // On the top level, handle normal back operation
            is SeriesRecordingFragment -> cancel()

            null -> cancel()
            // If the current fragment is not null handle a back by returning to the main fragment
            else -> fragment.actionsListener.showRecordingModel()
        }
    }
}
