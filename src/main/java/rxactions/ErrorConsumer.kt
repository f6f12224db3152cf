package rxactions

import com.symerex.client.connect.core.log.AppLogger
import io.reactivex.rxjava3.functions.Consumer

/** Logs the error of a background step that nothing waits for; [step] names the step. */
class ErrorConsumer(val step: Int) : Consumer<Throwable> {
    override fun accept(error: Throwable) {
        AppLogger.getInstance().error("BasePlayer", "step {} failed: {}", step, error.message)
    }
}
