/*
 * Adapts an error-dialog callback so that retry runs the retryAction held by the given Error,
 * while cancel does nothing.
 */
package com.symerex.client.connect.mobile.recordings.screens

import com.symerex.client.connect.core.recording.ManageRecordingsViewModel
import app.error.ErrorDialog

class RetryCallback(@JvmField val retryAction: ManageRecordingsViewModel.Error) : ErrorDialog.ErrorDialogCallback {
    override fun onRetry() {
        retryAction.retryAction.run()
    }

    override fun onCancel() {}
}
