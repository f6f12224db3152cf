package callbacks

/**
 * The app check of the start-up sequence (the check that the installed app may run against the
 * backend): its [Listener] is told when the check fails.
 */
object AppCheckHelper {

    /** Told that the app check failed. */
    fun interface Listener {
        fun onFailed()
    }
}
