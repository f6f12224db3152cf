package com.symerex.client.connect.mobile

import com.symerex.client.connect.core.AppManagerTasks

/**
 * Builds a [AppManagerTasks.TaskSequence] from the given tasks.
 */
object TaskSequenceFactory {

  /**
   * JvmStatic lets Java callers use create directly, and the tasks keep the order given.
   */
  @JvmStatic
  fun create(vararg taskArgs: AppManagerTasks.Task): AppManagerTasks.TaskSequence =
    taskArgs.asList().let { args ->
      AppManagerTasks.TaskSequence(args)
    }
}
