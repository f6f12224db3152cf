package com.symerex.client.connect.core.sequencer.task

import android.content.Context
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * A sequencer task whose work is a suspending function: it runs in a coroutine, and the task
 * completes when the function returns or fails with what it throws.
 */
abstract class SuspendingCoreTask(context: Context) : SequencerTask(context) {

    abstract suspend fun executeSuspendingTask()

    override fun execute() {
        scope.launch {
            val error = runCatching { executeSuspendingTask() }.exceptionOrNull()
            if (error == null) taskComplete() else taskError(error)
        }
    }

    private companion object {
        val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
    }
}
