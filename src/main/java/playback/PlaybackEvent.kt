package playback

/** A playback event and who is told of it (app.dispatch4.DispatchAdapter's event constructors take its callback). */
object PlaybackEvent {
    fun interface Callback {
        fun onEvent(event: Any?)
    }
}
