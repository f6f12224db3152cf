/*
 * Bundles many single-method callbacks into one class. Each instance's kind, fixed at
 * construction, picks the branch that test, apply(Any), evaluate, onErrorDismissed and accept run.
 * The CornerSize apply, log and onResult ignore the kind. Callers must pass values of the type
 * their kind expects, because a value of the wrong type fails its cast with ClassCastException.
 * The companion functions are plain string and hash helpers that share no state with any instance.
 */
package com.symerex.client.connect.core

import alert.AlertQueue
import com.google.common.base.Function
import com.symerex.client.connect.core.log.AppLogger
import com.symerex.client.connect.core.login.LoginController
import alert.ErrorAlert.ErrorListener
import com.symerex.client.connect.core.ui.alert.ErrorType
import com.symerex.client.connect.core.util.AlertHelper
import com.symerex.client.rest.data.SearchHitDetails
import com.symerex.client.rest.interceptors.CurlLoggerInterceptor
import com.symerex.client.connect.core.util.ClientUtils
import io.reactivex.rxjava3.functions.Predicate
import io.reactivex.rxjava3.functions.Consumer
import androidx.media3.extractor.metadata.id3.Id3Decoder
import playback.PlaybackItem
import com.google.android.material.shape.AbsoluteCornerSize
import com.google.android.material.shape.ClampedCornerSize
import com.google.android.material.shape.CornerSize
import com.google.android.material.shape.ShapeAppearanceModel
import androidx.media3.common.C
import androidx.media3.extractor.text.CuesWithTiming

/**
 * Implements several single-method callback interfaces in one class.
 * The [kind] passed to the constructor selects the behaviour of each callback.
 */
class SwitchingCallback internal constructor(private val kind: Int) :
    CurlLoggerInterceptor.Logger,
    Predicate<Any>,
    Consumer<Any>,
    AlertQueue.Listener,
    Id3Decoder.FramePredicate,
    Function<Any, Any>,
    ErrorListener,
    com.symerex.client.connect.core.recording.RecordingResultCallback,
    ShapeAppearanceModel.CornerSizeUnaryOperator {
    /**
     * Absolute corner sizes are wrapped as clamped ones, and every other CornerSize is returned as
     * it is, whatever the kind.
     */
    override fun apply(t: CornerSize): CornerSize {
        return if (t is AbsoluteCornerSize) {
            ClampedCornerSize.createFromCornerSize(t)
        } else t

    }
    /**
     * Kind 1 keeps hits whose result has a program, and every other kind keeps hits whose result
     * has a shared_ref; a null result fails either test.
     */
    override fun test(o: Any): Boolean {
        return when (kind) {
            1 -> {
                val hit = o as SearchHitDetails
                null != hit.result && null != hit.result.program
            }
            else -> {
                val hit = o as SearchHitDetails
                null != hit.result && null != hit.result.shared_ref
            }
        }
    }
    override fun apply(o: Any): Any {
        return when (kind) {
            // Kind 11 returns its input unchanged, after casting it to PlaybackItem.
            11 -> o as PlaybackItem
            else -> {
                // Every other kind maps cues to their start time in microseconds, and an unset
                // time becomes 0L.
                val timestamp = (o as CuesWithTiming).startTimeUs
                if (timestamp == C.TIME_UNSET) 0L else timestamp
            }
        }
    }
    /**
     * Kind 9 rejects every frame, and all other kinds apply the match below.
     */
    override fun evaluate(keyCode: Int, asciiChar: Int, x: Int, y: Int, delta: Int): Boolean {
        return when (kind) {
            9 -> false
            // frame ids "COMM" and "MLLT"
            else -> asciiChar == 67 && x == 79 && y == 77 && (delta == 77 || keyCode == 2) ||
                    asciiChar == 77 && x == 76 && y == 76 && (delta == 84 || keyCode == 2)
        }
    }
    /**
     * For every kind, curl log lines are forwarded to AppLogger at debug level under the
     * CurlLogger tag.
     */
    override fun log(message: String) {
        AppLogger.getInstance()
                .debug("CurlLogger", message)
    }
    /**
     * kind 3 logs the closed login error alert; others show the generic error.
     */
    override fun onErrorDismissed(errorType: ErrorType) {
        when (kind) {
            3 -> LoginController.logErrorAlertDismissed(errorType)
            else -> {
                AlertHelper.showErrorAlert()
            }
        }
    }
    override fun onAlertQueued(alertSrc: Int, alertMsg: String, is_otc_alert: Boolean) {
    }

    /**
     * Kind 15 (ManageRecordingsFragment2's recording rows, its only user): the result of a row's
     * recording action (stop, record, cancel) is logged; the screen's rows follow the recordings.
     */
    override fun onResult(result: Int, error: String?, subscriptionSuccess: Boolean) {
        AppLogger.getInstance().debug("ManageRecordings", "recording action {} done, success {} {}", result, subscriptionSuccess, error)
    }
    override fun accept(dataList: Any) {
        // Kind 2 only checks that its input is a List. Kinds 4 and 7 and the fallback log a
        // Throwable, and kind 7 adds its stack trace from ClientUtils.
        when (kind) {
            2 -> {
                dataList as List<*>
                AppLogger.getInstance()
                        .debug("I", "getChannels() got channel list, subscription unsubscribe status")
            }
            4 -> {
                dataList as Throwable
                AppLogger.getInstance()
                        .error("O", "Error while loading usage summary: {}", dataList.message)
            }

            7 -> {
                val error = dataList as Throwable
                AppLogger.getInstance()
                        .error("EASAlertListener", "error {} while polling for alert: {}", error, ClientUtils.getStackTrace(error))
            }
            else -> {
                val inlineViewError = dataList as Throwable
                AppLogger.getInstance()
                        .error("c", "Failed to update inline view {}", inlineViewError.message)
            }
        }
    }

    companion object {
        @JvmStatic
        fun containsIgnoreCase(hash: Int, multiplier: Int, str: String): Int {
            // Adds hash to str's hash code and then multiplies, with Int overflow wrapping around;
            // for example, "a" (hash 97), hash 1 and multiplier 31 give 3038.
            return (str.hashCode() + hash) * multiplier
        }

        @JvmStatic
        fun getProcessId(first: String, second: String, builder: StringBuilder): String {
            // Appends to the caller's builder, so the result includes anything already in it; for
            // example, builder "x" with first "a" and second "b" returns "xab", and the builder
            // keeps "xab".
            builder.append(first)
            builder.append(second)
            return builder.toString()
        }
        /** [getProcessId] under the name the replay cards build their channel prefix by: [first] then [second], as one string. */
        @JvmStatic
        fun appendAndGet(first: String, second: String, builder: StringBuilder): String = getProcessId(first, second, builder)

        @JvmStatic
        fun resetMultiScreenSettings(builder: StringBuilder, first: String, second: String, third: String) {
            // Changes the caller's builder in place, appending first, second and third in that
            // order, and returns nothing.
            builder.append(first)
            builder.append(second)
            builder.append(third)
        }
    }
}
