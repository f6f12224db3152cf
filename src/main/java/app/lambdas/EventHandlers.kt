package app.lambdas

import com.symerex.client.connect.core.log.AppLogger
import io.reactivex.rxjava3.functions.Consumer

/**
 * Handles an event of a load, chosen by kind.
 * Kind 25 (RecordingSupplier): a failed load of the series' latest episode is logged.
 */
class EventHandlers(val kind: Int) : Consumer<Throwable> {

	override fun accept(error: Throwable) {
		when (kind) {
			25 -> AppLogger.getInstance().error("RecordingSupplier", "Error loading the latest episode: ${error.message}")
			else -> throw IllegalStateException("No event handler of kind $kind")
		}
	}
}
