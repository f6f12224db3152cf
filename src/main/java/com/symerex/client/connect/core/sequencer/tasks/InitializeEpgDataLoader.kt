package com.symerex.client.connect.core.sequencer.tasks

import android.content.Context
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.sequencer.task.SequencerTask

class InitializeEpgDataLoader(context: Context) : SequencerTask(context) {
    companion object {
        /**
         * Shared by all instances, so the five-minute skip in isCompleted applies to any new task;
         * 0 means never loaded.
         */
        var lastLoadTime: Long = 0
    }

    override fun execute() {
        // Drop the old greenDAO database
        context.deleteDatabase("symerex-greendao-db")
        AppManager.dependencies.getEpgChannelManager().initEpgDataLoader()
                .subscribe({
                    // Set only on success, so a failed load is retried on the next run.
                    lastLoadTime = System.currentTimeMillis()
                    taskComplete()
                }) { e ->
                    taskError(e)
                }
    }

    override fun isCompleted(): Boolean {
        // Skip if loaded less than 5 minutes ago or if this is not the app's initial start
        return (System.currentTimeMillis() - lastLoadTime < 5 * 60L * 1000L) || AppManager.appLifecycle.isStartupComplete
    }
}
