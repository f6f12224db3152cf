package tasks

/** What a finished [Task] reports: success, or the error it failed with. */
class TaskResult(val error: Throwable? = null) {
    val isSuccess: Boolean
        get() = error == null
}
