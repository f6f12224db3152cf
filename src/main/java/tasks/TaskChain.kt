package tasks

import com.symerex.client.connect.core.log.AppLogger
import java.util.LinkedList

/**
 * Runs its [tasks] one after another. A failed task ends the chain; [callback] hears the result
 * of the last task run (null for an empty chain), after [isFinished] is set.
 */
class TaskChain(private val kind: Int) : Task.OnCompleteListener {
    val tasks: LinkedList<Task> = LinkedList()
    var callback: Task.OnCompleteListener? = null
    var isFinished = false

    fun start() {
        isFinished = false
        runNext(null)
    }

    override fun onComplete(result: TaskResult?) {
        if (result != null && !result.isSuccess) {
            AppLogger.getInstance().error(TAG, "Chain $kind stopped: ${result.error}")
            finish(result)
        } else {
            runNext(result)
        }
    }

    private fun runNext(last: TaskResult?) {
        val task = tasks.poll()
        if (task == null) {
            finish(last)
            return
        }
        task.listener = this
        task.run()
    }

    private fun finish(result: TaskResult?) {
        isFinished = true
        callback?.onComplete(result)
    }

    private companion object {
        const val TAG = "TaskChain"
    }
}
