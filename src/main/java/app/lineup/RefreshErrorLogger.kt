/*
 * Logs a provider-list refresh failure under the "OttAppProvider" tag; a null message is printed
 * as "null".
 */
package app.lineup

import com.symerex.client.connect.core.log.AppLogger
import io.reactivex.rxjava3.functions.Consumer

object RefreshErrorLogger : Consumer<Throwable> {
    override fun accept(error: Throwable) {
        AppLogger.instance().logError("OttAppProvider",
            "Error while refreshing providers list ${error.message}")
    }
}
