/*
 * Maps an error from a named device operation to a Completable that either fails or completes.
 * Every error is logged first. In strict mode the error is always passed on. Otherwise only HTTP
 * 401 and 403 from MobiErrorException are passed on, and any other error completes after a
 * warning.
 */
package com.symerex.client.connect.core.device

import com.symerex.client.connect.core.log.AppLogger
import com.symerex.client.rest.MobiErrorException
import com.symerex.client.util.ThrowableFormatter
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.functions.Function

internal class DeviceErrorMapper<T, R>(
    private val operation: String,
    private val strict: Boolean,
) : Function<Throwable, Completable> {
    /**
     * Extension on the strict flag: true rethrows the throwable unchanged, false decides by HTTP
     * code. For example a 500 MobiErrorException or a plain IOException completes, so downstream
     * proceeds as if the operation succeeded.
     */
    private fun Boolean.strict(throwable: Throwable) = if (this) {
        Completable.error(throwable)
    } else {
        // 401 and 403 responses are auth failures and are passed on as errors.
        when (
            throwable is MobiErrorException &&
                (throwable.httpErrorCode == 401 || throwable.httpErrorCode == 403)
        ) {
            true -> {
                AppLogger.getInstance().error(
                    "DeviceModel",
                    "$operation Error: ${ThrowableFormatter.format(throwable)}"
                )
                Completable.error(throwable)
            }

            else -> {
                // Some unknown error. Fail open.
                AppLogger.getInstance().warn(
                    "DeviceModel",
                    "$operation Fail Open for Error: ${ThrowableFormatter.format(throwable)}"
                )
                Completable.complete()
            }
        }
    }

    /**
     * Logs at error level before the strict decision, so every failure leaves a log line even when
     * it is swallowed.
     */
    override fun apply(t: Throwable): Completable {
        AppLogger.getInstance()
            .error("DeviceModel", "$operation Error: ${ThrowableFormatter.format(t)}")
        return (strict).strict(t)
    }
}
