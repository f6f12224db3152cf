package screen

/**
 * The screen that hosts the phone player: it shows the playback position and its [loadState].
 */
interface PlaybackScreen {
    val loadState: LoadState

    /** Redraws the screen for [content], or for what it already shows when null. */
    fun refreshUI(content: Any?)

    /** Shows the playback [position] and [duration] (seconds, -1 when unknown). */
    fun updatePosition(position: Long, duration: Long)

    class LoadState(@JvmField var loading: Boolean)
}
