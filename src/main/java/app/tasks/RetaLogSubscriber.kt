/*
 * Takes each event that carries a payload and, when a default EventPipeline exists, wraps the
 * payload together with the event name and operator attributes. It then passes that data through
 * the pre-processors, then the post-validation processors, and finally hands the result to every
 * event logger. handleEvent only delegates to processEvent. Of the Rx callbacks, only onError does
 * anything, and it logs the error message. The whole pass runs while holding the pipeline
 * instance's lock, so two events never go through the shared processor and logger lists at the
 * same time.
 */
package app.tasks

import com.symerex.client.connect.core.log.AppLogger
import com.symerex.client.connect.core.log.RetaEvent
import com.symerex.client.connect.core.util.BuildInfo
import app.reta.EventPipeline
import app.reta.EventLoggerSync
import io.reactivex.rxjava3.disposables.Disposable
import model.RetaEvent as RetaEventData

/**
 * Subscribes to [RetaEvent]s and forwards them to [EventPipeline].
 */
class RetaLogSubscriber : HeaderInterceptor() {
    override fun processEvent(event: RetaEvent) {
        // An event with a null payload is dropped here and never reaches the pipeline.
        event.retaEventPayload?.let { payload ->
            if (EventPipeline.DefaultInstanceAccess.hasDefaultInstance) {
                // linkedMapOf keeps insertion order, so event_name always precedes operator in the
                // attributes.
                val attributes = linkedMapOf(
                    "event_name" to event.eventName,
                    "operator" to BuildInfo.getOperator()
                )
                EventPipeline.DefaultInstanceAccess.defaultInstance.apply {
                    var data = RetaEventData(payload, attributes)
                    // The lock is the pipeline instance itself, so any other code that
                    // synchronizes on it is also kept out while an event is in flight.
                    synchronized(this) {
                        // An exception from any processor or logger ends this event's pass, so
                        // later stages and the remaining loggers never see it, and nothing is
                        // reported.
                        try {
                            logger?.log("Event Before Processing :: $data")
                            for (processor in eventPreProcessors) {
                                // Each processor gets the previous one's output, so list order
                                // decides the final data; a null entry throws here and is
                                // swallowed by the catch.
                                data = processor!!.process(data)
                            }
                            logger?.log("Event After Processing :: $data")
                            for (processor in eventPostValidationProcessors) {
                                data = processor!!.process(data)
                            }
                            logger?.log("Event After post validation Processing :: $data")
                            for (destination in eventLoggers) {
                                // Because of erasure the cast is not checked at runtime, so a
                                // logger of another element type is not rejected at this line.
                                @Suppress("UNCHECKED_CAST")
                                (destination as EventLoggerSync<RetaEventData>).logEvent(data)
                            }
                        } catch (e: Exception) {
                            // failures inside the pipeline are ignored
                        }
                    }
                }
            }
        }
    }

    override fun handleEvent(event: RetaEvent) {
        processEvent(event)
    }

    override fun onSubscribe(d: Disposable) {
        // no-op
    }

    override fun onError(e: Throwable) {
        // Only the message is passed to the logger, not the throwable, so the stack trace is not
        // recorded.
        AppLogger.getInstance().error(TAG, "Reta logging error", e.message)
    }

    override fun onComplete() {
        // no-op
    }

    companion object {
        private const val TAG = "RetaLogger"
    }
}
