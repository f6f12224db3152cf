package badge

import com.symerex.client.connect.core.log.AppLogger
import io.reactivex.rxjava3.functions.Consumer

// Error handler for badge binding in BadgeBinder
object BadgeErrorLogger : Consumer<Any> {

    /**
     * Failures are logged at debug level only and go no further.
     */
    override fun accept(throwable: Any) {
        val t = throwable as Throwable
        AppLogger.getInstance().debug("Badges", "Error binding badges: $t")
    }
}
