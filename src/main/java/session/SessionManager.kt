package session

/**
 * Holds the one listener that is told when the playback session is released.
 */
object SessionManager {
    @JvmStatic
    var listener: Listener? = null

    interface Listener {
        fun release()
    }
}
