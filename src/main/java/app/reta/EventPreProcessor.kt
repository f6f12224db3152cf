package app.reta

import model.RetaEvent

/** Changes or completes each event before it is validated (e.g. adds common attributes). */
fun interface EventPreProcessor {
    fun process(event: RetaEvent): RetaEvent
}
