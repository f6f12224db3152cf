/*
 * Shows toast messages from any screen, reusing the last toast where it can. Each public entry
 * point ends in showToast. It builds the text with withSubtitle, which adds the error code's key
 * on a second line, and styleMessage, which enlarges it on TV. The object keeps the current toast
 * and its text between calls. showToast shows a toast only while the app is in the foreground.
 */
package com.symerex.client.connect.core.ui

import android.content.Context
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.RelativeSizeSpan
import android.widget.Toast
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.lifecycle.AppLifecycle
import com.symerex.client.connect.core.util.DeviceType
import app.errors2.RequestTag

object ToastHelper {
    private val mainHandler: Handler = Handler(Looper.getMainLooper())
    /**
     * The last toast that showToast displayed; null until one is shown, and later calls reuse it.
     */
    private var currentToast: Toast? = null
    /**
     * The full text (message plus subtitle) of the last toast shown, compared to spot repeats.
     */
    private var lastMessage = ""

    private fun createToast(context: Context, msg: String, errCodeBuilder: RequestTag?, duration: Duration): Toast {
        return Toast.makeText(context, styleMessage(withSubtitle(msg, errCodeBuilder)), if (duration == Duration.LONG) Toast.LENGTH_LONG else Toast.LENGTH_SHORT)
    }

    fun showToast(context: Context, errCodeBuilder: RequestTag?, duration: Duration, msg: String, doReset: Boolean): Toast {
        // A new toast is built when none was shown before; otherwise the branches below decide
        // whether to reuse the current one.
        var newToast = currentToast ?: createToast(context, msg, errCodeBuilder, duration)
        currentToast?.apply {
            if (lastMessage == withSubtitle(msg, errCodeBuilder)) {
                // Same message: the text is only refreshed on API 26+
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    setText(styleMessage(withSubtitle(msg, errCodeBuilder)))
                }
            } else if (doReset) {
                setText(styleMessage(withSubtitle(msg, errCodeBuilder)))
            } else {
                // A different message without doReset gets a fresh toast, so the one already on
                // screen is left unchanged.
                newToast = createToast(context, msg, errCodeBuilder, duration)
            }
        }

        // Don't display the toast if the app is in the background or if the toast is already on screen
        if (AppManager.appLifecycle.visibilityState == AppLifecycle.State.FOREGROUND && (newToast.view?.isShown != true)) {
            if (lastMessage != withSubtitle(msg, errCodeBuilder)) {
                lastMessage = withSubtitle(msg, errCodeBuilder)
            }
            // Both fields change only when the toast is actually shown, so skipped calls don't
            // count as the last message.
            currentToast = newToast
            if (AppManager.appServices.getDeviceSettings().isToastDelayEnabled() && AppManager.getDeviceType() == DeviceType.FIRE_TV) {
                // On Fire TV the toast is shown after a delay when enabled
                mainHandler.postDelayed({ newToast.show() }, 2000)
            } else {
                newToast.show()
            }
        }
        // The toast is returned even when it was not shown.
        return newToast
    }

    fun styleMessage(msg: String): CharSequence {
        var text: CharSequence = msg
        if (AppManager.dependencies.deviceProfile().isTv()) {
            val spannable = SpannableStringBuilder(msg)
            // The span covers the whole text, e.g. a 14sp message renders at 21sp.
            spannable.setSpan(RelativeSizeSpan(1.5f), 0, msg.length, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
            text = spannable
        }
        return text
    }

    fun createShortToast(context: Context, msg: String): Toast {
        return createToastOrDefault(context, msg, null, 28 /* 0b11100 */)
    }

    fun createDurationToast(context: Context, msg: String, duration: Duration): Toast {
        return createToastOrDefault(context, msg, duration, 24 /* 0b11000 */)
    }

    fun showPersistentToast(context: Context, msg: String) {
        showToastForSeconds(context, msg, 7L)
    }

    fun showDurationToast(context: Context, msg: String, duration: Duration) {
        createToastOrDefault(context, msg, duration, 16 /* 0b10000 */)
    }

    fun showToastForSeconds(context: Context, msg: String, seconds: Long): Toast {
        return showToast(context, null, Duration.LONG, msg, false).apply {
            // The timer gets milliseconds, e.g. 7 seconds from showPersistentToast becomes 7000.
            ToastTimer(context, msg, null, this, seconds * 1000).start()
        }
    }

    private fun createToastOrDefault(context: Context, msg: String, duration: Duration?, flags: Int): Toast {
        // When flags has the 4 bit, as 28 does, the toast is SHORT and duration is ignored.
        // Otherwise duration must be non-null, as with 24 or 16.
        return showToast(context, null, if ((flags and 4) != 0) Duration.SHORT else duration!!, msg, false)
    }

    private fun withSubtitle(msg: String, errCodeBuilder: RequestTag?): String {
        val subtitle = errCodeBuilder?.buildKey()
        // A null tag, or a key that is null or empty, leaves the message as it is; e.g. "Failed"
        // with key "E12" gives "Failed\nE12".
        return if (!subtitle.isNullOrEmpty()) "$msg\n$subtitle" else msg
    }

    enum class Duration {
        SHORT, LONG
    }

    /**
     * Shows msg (with the error code's key on a second line, when given) for the given duration;
     * the call that createToastOrDefault's default flags stand for.
     */
    @JvmStatic
    @JvmOverloads
    fun show(
        context: Context,
        msg: String,
        duration: Duration = Duration.SHORT,
        errCodeBuilder: RequestTag? = null,
        doReset: Boolean = false
    ): Toast = showToast(context, errCodeBuilder, duration, msg, doReset)

    /** Shows [msg] briefly while there is a [context] (a screen that is attached); else nothing. */
    @JvmStatic
    fun showMessage(context: Context?, msg: String) {
        if (context != null) {
            show(context, msg)
        }
    }
}
