package com.symerex.client.connect.mobile

import com.symerex.client.connect.core.AppManagerTasks

/**
 * Builds the sequences that MobileAppManager runs at start: the tasks run in the order given, and
 * a sequence can itself be one step of another.
 */
object TaskSequencer {
    @JvmStatic
    fun sequence(vararg tasks: AppManagerTasks.Task): AppManagerTasks.TaskSequence =
        AppManagerTasks.TaskSequence(tasks.toList())
}
