package handlers

import com.symerex.client.connect.core.log.AppLogger
import rx.functions.Action1

/**
 * Logs a failed timeout timer; [code] tells which one.
 */
class TimeoutErrorAction(private val code: Int) : Action1<Throwable> {
    override fun call(error: Throwable) {
        AppLogger.getInstance().error("TimeoutErrorAction", "Timeout {} failed: {}", code, error.message)
    }
}
