package media

/**
 * Told when the player it watches has been released.
 */
interface PlayerCallback {
    fun onReleased()
}
