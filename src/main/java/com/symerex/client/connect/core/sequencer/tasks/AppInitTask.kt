/*
 * Runs the app's initializers from the dependency graph as a sequencer task and then completes it.
 * The companion flag is shared across the process, so once it is set, isCompleted reports true for
 * every instance.
 */
package com.symerex.client.connect.core.sequencer.tasks

import android.content.Context
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.sequencer.task.SequencerTask

class AppInitTask(context: Context?) : SequencerTask(context) {

    override fun execute() {
        val initializers = AppManager.dependencies.appComponent.initializers.get()
        initializers.initialize()
        initialized = true
        taskComplete()
    }

    override fun isCompleted(): Boolean = initialized

    companion object {
        var initialized = false
    }
}
