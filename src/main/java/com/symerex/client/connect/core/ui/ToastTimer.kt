package com.symerex.client.connect.core.ui

import android.content.Context
import android.os.CountDownTimer
import android.widget.Toast
import app.errors2.RequestTag

/**
 * Keeps [toast] (made for [message], with the key of [errCodeBuilder] when there is one) on
 * screen for [durationMs]: a toast lasts at most LENGTH_LONG, so it is shown again every second
 * until the time is up, and then cancelled.
 */
class ToastTimer(
    val context: Context,
    val message: String,
    val errCodeBuilder: RequestTag?,
    val toast: Toast,
    durationMs: Long
) : CountDownTimer(durationMs, 1000L) {

    override fun onTick(millisUntilFinished: Long) {
        toast.show()
    }

    override fun onFinish() {
        toast.cancel()
    }
}
