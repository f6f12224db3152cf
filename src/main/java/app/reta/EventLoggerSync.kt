package app.reta

/** A destination of the RETA pipeline: takes each event that passed the processors. */
fun interface EventLoggerSync<T> {
    fun logEvent(event: T)
}
