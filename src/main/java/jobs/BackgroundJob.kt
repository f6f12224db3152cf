package jobs

/**
 * A job that runs in the background; its [status] says whether it is still active.
 */
interface BackgroundJob {
    val status: Status

    class Status(@JvmField var active: Boolean)
}
