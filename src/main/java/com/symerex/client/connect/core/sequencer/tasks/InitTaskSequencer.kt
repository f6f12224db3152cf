package com.symerex.client.connect.core.sequencer.tasks

import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.AppManagerTasks
import com.symerex.client.connect.core.lifecycle.ActivityFilter
import com.symerex.client.connect.core.lifecycle.AppLifecycle
import com.symerex.client.connect.core.lifecycle.AppStartupSequence

/**
 * Sets up the start-up sequencer: the [AppStartupSequence] whose tasks (network, permissions,
 * version check, device registration, config, dictionary, ...) run when the first screen opens,
 * and the [AppLifecycle] that starts them and sends every screen to the splash until they end.
 */
class InitTaskSequencer : AppManagerTasks.Task() {
    override fun execute() {
        val app = getApp()
        val component = AppManager.component!!
        val startupSequence = AppStartupSequence(component.startupSequenceTask(), component.startupTracker())
        val lifecycle = AppLifecycle(
            startupSequence,
            ActivityFilter(component.deviceInfo()),
            component.appStateTracker(),
            LocalBroadcastManager.getInstance(app),
            component.appSchedulers()
        )
        AppManager.appLifecycle = lifecycle
        app.registerActivityLifecycleCallbacks(lifecycle.activityCallbacks)
    }
}
