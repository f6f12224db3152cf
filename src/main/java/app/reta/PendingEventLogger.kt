package app.reta

/** A destination that holds events for a later batch: [flush] sends what it holds now. */
fun interface PendingEventLogger {
    fun flush()
}
