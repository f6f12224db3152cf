package app.tasks

import com.symerex.client.connect.core.log.RetaEvent
import io.reactivex.rxjava3.core.Observer

/**
 * An observer of the app's analytics events ([RetaEvent]) that hands each one on: [processEvent]
 * sends it through the logging pipeline (TaskRunner mode 0 posts that), [handleEvent] is the entry
 * of callers that pass single events (TaskDispatcher kind 0). Each event that arrives through
 * [onNext] is processed at once.
 */
abstract class HeaderInterceptor : Observer<RetaEvent> {

    abstract fun processEvent(event: RetaEvent)

    abstract fun handleEvent(event: RetaEvent)

    override fun onNext(event: RetaEvent) {
        processEvent(event)
    }
}
