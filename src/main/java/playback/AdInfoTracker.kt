package playback

/**
 * The timer of the ad info shown while an ad plays: the ad's screen sets [listener], and the TV
 * main screen restarts the timer (at most every five seconds) on the remote's key presses.
 */
class AdInfoTracker private constructor() {

    /** Restarts the ad info's hide timer; null while no ad info is shown. */
    @JvmField
    var listener: Runnable? = null

    @JvmField
    var lastResetTime: Long = 0

    fun reset() {
        listener?.run()
    }

    companion object {
        private val instance = AdInfoTracker()

        @JvmStatic
        fun getInstance(): AdInfoTracker = instance
    }
}
