/*
 * For each Long it receives, reads the current context and a localized string, builds a
 * ToastRunnable from them and the Long, and posts it to ToastHelper's handler, so the toast runs
 * on that handler's thread and not in the emitting call.
 */
package com.symerex.client.connect.core.rest.retry

import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.ui.ToastHelper
import io.reactivex.rxjava3.functions.Consumer as Consumer2
import app.ui.util.ToastRunnable

object RetryToastConsumer : Consumer2<Long> {

    override fun accept(retryMessage: Long) {
        val context = AppManager.dependencies.contextHolder.contextRef.get()
        // string resource id of the retry toast text
        val message = AppManager.dependencies.localizedStrings.getString(2132018823)
        ToastHelper.handler.post(ToastRunnable(context, message, retryMessage.toLong()))
    }

}
