package logging

import com.symerex.client.connect.core.log.RetaEvent

/** Takes each event of a log event stream (CallbackDispatcher's default consumer hands them on here). */
fun interface LogEventSink {
    fun onNext(event: RetaEvent?)
}
