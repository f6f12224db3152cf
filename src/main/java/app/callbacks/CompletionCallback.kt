package app.callbacks

import app.startup.LoginTaskRunner
import tasks.Task
import tasks.TaskResult

/**
 * Hears a task chain's end, by kind. Kind 1: the login sync of a [LoginTaskRunner]
 * (app.lineup.ForwardingCallback kind 7, its only user), handed to [LoginTaskRunner.onSyncComplete].
 */
class CompletionCallback(private val target: Any, private val kind: Int) : Task.OnCompleteListener {
    override fun onComplete(result: TaskResult?) {
        when (kind) {
            1 -> (target as LoginTaskRunner).onSyncComplete(result)
            else -> throw IllegalStateException("No completion callback of kind $kind")
        }
    }
}
