package filter

import com.symerex.client.connect.core.log.AppLogger
import io.reactivex.rxjava3.functions.Consumer

// Error handler for the debounced genre selection in FilterModel
object GenreErrorLogger : Consumer<Any> {

    /**
     * The cast holds because RxJava error consumers only ever receive Throwables.
     */
    override fun accept(throwable: Any) {
        val error = throwable as Throwable
        AppLogger.getInstance().error("FilterModel", "Failed to switch genre. $error")
    }
}
