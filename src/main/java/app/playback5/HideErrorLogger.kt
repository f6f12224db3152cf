/*
 * Logs the message of an error raised while hiding the loading screen, with err cast to Throwable.
 */
package app.playback5

import com.symerex.client.connect.core.log.AppLogger
import io.reactivex.rxjava3.functions.Consumer

object HideErrorLogger : Consumer<Any> {
    override fun accept(err: Any) {
        AppLogger.getInstance().error("k", "Error while hiding LoadingFragment {}", (err as Throwable).message)
    }
}
