package com.symerex.client.connect.core.util

import android.app.Activity
import app.error.ErrorDialog
import com.symerex.client.connect.core.ui.alert.ErrorType

/**
 * The network alerts screens show when the device has no internet.
 */
object NetworkAlerts {

    /**
     * Shows the no-internet alert in [activity] (the current one when null). Its button, labelled
     * [buttonRes], runs [retry]; dismissing it runs [cancel]. A [fatal] alert cannot be cancelled.
     * [errorCode] is shown as the alert's code.
     */
    @JvmStatic
    fun showNoInternetAlert(
        activity: Activity?,
        retry: () -> Unit,
        cancel: (() -> Unit)?,
        buttonRes: Int,
        fatal: Boolean,
        errorCode: Int
    ) {
        val builder = ErrorDialog.Builder(ErrorType.NETWORK_ERROR)
        builder.prepare()
        builder.setActivity(activity)
        builder.buttonRes = buttonRes
        builder.setCode(errorCode.toString())
        if (fatal) {
            builder.setFatal()
        }
        builder.setRetryAction(retry)
        if (cancel != null) {
            builder.setAction(cancel)
        }
        builder.show()
    }
}
