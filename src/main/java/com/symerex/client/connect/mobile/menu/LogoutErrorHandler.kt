/*
 * Logs a failed logout through AppLogger under MenuLogTag.TAG. Any value that is not a Throwable
 * makes the cast throw ClassCastException.
 */
package com.symerex.client.connect.mobile.menu

import io.reactivex.rxjava3.functions.Consumer as Consumer2
import com.symerex.client.connect.core.log.AppLogger

object LogoutErrorHandler : Consumer2<Any> {

    override fun accept(o: Any) {
        val e = o as Throwable
        AppLogger.getInstance().error(MenuLogTag.TAG, "Failed to logout with error: " + e)
    }
}
