package com.symerex.client.connect.core.lifecycle

import app.error.ErrorDialog

/**
 * The buttons of the no-network dialog that a failed start shows: retry starts the app again from
 * its startup screen, cancel closes every screen.
 */
class NetworkErrorDialogListener(private val lifecycle: AppLifecycle) : ErrorDialog.ErrorDialogCallback {
    override fun onRetry() {
        lifecycle.launchStartupActivity()
    }

    override fun onCancel() {
        lifecycle.activityCallbacks.finishAllActivities()
    }
}
