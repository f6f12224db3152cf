package audio

/**
 * A WAV file's playback: [onCompleted] hears the end of playback until [release]. CallbackDispatcher
 * kind 8 (the player's completion callback) is its only user.
 */
class WavPlayback(private val onCompleted: (Boolean) -> Unit) {
    var isReleased: Boolean = false
        private set

    fun onPlaybackCompleted(completed: Boolean?) {
        onCompleted(completed == true)
    }

    fun release() {
        isReleased = true
    }
}
