package com.symerex.client.connect.core.sequencer.tasks

import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.AppManagerTasks
import com.symerex.client.connect.core.lifecycle.ActivityFilter
import com.symerex.client.connect.core.lifecycle.AppLifecycle
import com.symerex.client.connect.core.lifecycle.AppStartupSequence
import com.symerex.client.connect.core.lifecycle.LifecycleTracker
import com.symerex.client.connect.core.sequencer.task.SequenceTask
import com.symerex.client.connect.core.lifecycle.StartupTrackerImpl
import io.reactivex.rxjava3.core.Completable

/**
 * Sets up the start-up sequencer: the [AppStartupSequence] whose tasks (network, permissions,
 * version check, device registration, config, dictionary, ...) run when the first screen opens,
 * and the [AppLifecycle] that starts them and sends every screen to the splash until they end.
 */
class InitTaskSequencer : AppManagerTasks.Task() {
    override fun execute() {
        val app = getApp()
        val component = AppManager.component!!
        // AppLifecycle builds the start's tasks itself when a screen opens; the sequence's own
        // task has nothing further to run.
        val noFurtherTasks = object : SequenceTask {
            override fun toCompletable(): Completable = Completable.complete()
        }
        val startupSequence = AppStartupSequence(noFurtherTasks, StartupTrackerImpl())
        val lifecycle = AppLifecycle(
            startupSequence,
            ActivityFilter(component.deviceProfile()),
            LifecycleTracker.getInstance(),
            LocalBroadcastManager.getInstance(app)
        )
        AppManager.appLifecycle = lifecycle
        app.registerActivityLifecycleCallbacks(lifecycle.activityCallbacks)
    }
}
