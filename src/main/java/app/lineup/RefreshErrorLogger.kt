package app.lineup

import com.symerex.client.connect.core.log.AppLogger
import D9.g_2

object RefreshErrorLogger : g_2<Throwable> {
    override fun accept(error: Throwable) {
        // A null message is logged as the text "null", and the error is not rethrown.
        AppLogger.instance().logError("OttAppProvider",
            "Error while refreshing providers list ${error.message}")
    }
}
