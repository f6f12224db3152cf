package screen

/**
 * Posted to the main thread when playback ends: shows the last position and duration on [screen].
 */
class PositionUpdateTask(
    private val screen: PlaybackScreen,
    private val position: Long,
    private val duration: Long
) : Runnable {
    override fun run() {
        screen.updatePosition(position, duration)
    }
}
