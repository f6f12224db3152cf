package app.reta

import model.RetaEvent

/** Works on each event after it was validated, before it goes to the destinations. */
fun interface EventPostValidationProcessor {
    fun process(event: RetaEvent): RetaEvent
}
