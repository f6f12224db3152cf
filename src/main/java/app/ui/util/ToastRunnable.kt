/*
 * When run, shows a long toast with the message on the application context, then starts a
 * ToastTimer for that toast. toastDuration is multiplied by 1000 before it is passed on: 5 becomes
 * 5000.
 */
package app.ui.util

import android.content.Context
import com.symerex.client.connect.core.ui.ToastTimer
import com.symerex.client.connect.core.ui.ToastHelper

class ToastRunnable(
    private val context: Context,
    private val message: String,
    private val toastDuration: Long
) : Runnable {
    override fun run() {
        val applicationContext = context.applicationContext
        val toast = ToastHelper.showToast(applicationContext, null, ToastHelper.Duration.LONG, message, false)
        val toastDurationMs = 1000 * toastDuration
        ToastTimer(context, message, null, toast, toastDurationMs).start()
    }
}
