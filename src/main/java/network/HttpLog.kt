package network

import com.symerex.client.connect.core.log.AppLogger

/** The log of the HTTP calls (the REST client's curl logger writes to it through app.dispatch4.DispatchAdapter). */
object HttpLog {
    @JvmStatic
    fun log(message: String) {
        AppLogger.getInstance().debug("HTTP", message)
    }
}
