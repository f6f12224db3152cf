package app.media

import com.symerex.client.connect.core.log.AppLogger
import io.reactivex.rxjava3.functions.Consumer

/**
 * The ends of app.details2.DismissHandler kind 2's purchase refresh (its only user): kind 3 takes
 * the refresh's error and logs it; any other kind (16) takes the refreshed purchases, which the
 * purchase source already holds, and logs how many came.
 */
class CompletionObserver(val kind: Int) : Consumer<Any> {
    override fun accept(value: Any) {
        when (kind) {
            3 -> AppLogger.getInstance().error(TAG, "Could not refresh purchases: {}", (value as Throwable).message)
            else -> AppLogger.getInstance().debug(TAG, "Purchases refreshed: {}", (value as? List<*>)?.size ?: 0)
        }
    }

    companion object {
        private const val TAG = "CompletionObserver"
    }
}
