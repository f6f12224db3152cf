/*
 * Base for tasks that refresh VendingManager, where each subclass decides through
 * shouldWaitForRefresh whether the sequence blocks on that refresh. When it does not wait, execute
 * completes the task right away and refresh errors are dropped. When it waits, success goes to the
 * p_2 handler built from the flag and this task, and failures go to showVendingError.
 * showVendingError logs an error event and shows an error dialog.
 */
package com.symerex.client.connect.core.sequencer.tasks

import android.content.Context
import com.hay.tv.platform.R
import com.symerex.client.connect.core.datasources.c1_2
import com.symerex.client.connect.core.log.AppLogger
import com.symerex.client.connect.core.log.event.error.ErrorEvent
import com.symerex.client.connect.core.sequencer.task.SequencerTask
import com.symerex.client.rest.RestUtil
import com.symerex.client.vending.VendingManager
import com.symerex.client.vending.error.VendingException
import app.error.ErrorDialog
import errors.ErrorCodeBuilder
import localization.StringDictionary
import y6.p_2

/**
 * Update the VendingManager
 */
abstract class VendingUpdateTask(
    private val vendingMan: VendingManager,
    private val dictionary: StringDictionary,
    context: Context
) : SequencerTask(context) {
    override fun execute() {
        val waitForVendingRefresh: Boolean = shouldWaitForRefresh()
        AppLogger.getInstance()
            .info(
                "VendingManager",
                " Updating Vending from task " + javaClass.simpleName + " Waiting for refresh: " + waitForVendingRefresh
            )
        // The refresh is subscribed before the early taskComplete below, so it still runs when the
        // sequence does not wait for it.
        vendingMan.refresher.refresh()
            .subscribe(p_2(waitForVendingRefresh, this),
                { throwable ->
                    if (waitForVendingRefresh) {
                        showVendingError(context, throwable)
                    }
                }
            )
        if (!waitForVendingRefresh) {
            taskComplete()
        }
    }

    abstract fun shouldWaitForRefresh(): Boolean

    open fun showVendingError(context: Context, e: Throwable) {
        val logger = AppLogger.getInstance()
        // networkError is compared with true, so a null value is treated as a non-network failure.
        if (e is VendingException && e.networkError == true) {
            logger.logEvent(
                ErrorEvent(
                    "Generic network error", context.getString(R.string.obe_server_error_logging), "Network Error"
                )
            )
        } else {
            logger.logEvent(
                ErrorEvent(
                    "Vending failed", "Vending/Subscriptions failed to initialize",
                    "System Error"
                )
            )
        }
        // details fill the vending_error_body string. They hold the VendingException's errorCode
        // when present, and are empty for any other throwable.
        val details = if (e is VendingException && e.errorCode != null) e.errorCode else ""
        AppLogger.getInstance()
            .error("Startup Sequence", "Vending Exception while Sign-in status changed: $e")
        val dialogMsg = dictionary.getString(R.string.vending_error_body, details)
        val diagnosticCode = RestUtil.diagnosticCode(e)
        // A "NET" error code is built only when RestUtil yields a diagnostic code. Otherwise error
        // is null and the dialog gets null through setErrorCode.
        val error = diagnosticCode?.let {
            val code = it.toInt()
            val errorCodeBuilder = ErrorCodeBuilder("NET")
            errorCodeBuilder.code = code
            errorCodeBuilder.setThrowable(e)
            errorCodeBuilder.build()
        }
        val dialogBuilder = ErrorDialog.Builder()
        dialogBuilder.titleId = R.string.server_error_title
        dialogBuilder.message = dialogMsg
        dialogBuilder.setErrorCode(error)
        // Both dialog actions receive this task and the same message shown in the dialog body.
        dialogBuilder.primaryAction = d0_2(
            this, dialogMsg
        )
        dialogBuilder.secondaryAction = c1_2(this, dialogMsg)
        dialogBuilder.show()
    }
}
