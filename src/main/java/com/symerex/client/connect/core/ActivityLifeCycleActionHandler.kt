package com.symerex.client.connect.core

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

class ActivityLifeCycleActionHandler(val lifecycle: Lifecycle) : LifecycleEventObserver {
    @JvmField
    val pendingActions: MutableList<Runnable> = ArrayList()

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        when (event) {
            // Queued actions run on the next resume in insertion order, then the list is emptied,
            // so each action runs at most once.
            Lifecycle.Event.ON_RESUME -> synchronized(this) {
                pendingActions.forEach { it.run() }
                pendingActions.clear()
            }
            Lifecycle.Event.ON_DESTROY -> {
                // make sure no more actions are run after we have been set free (i.e. activity killed)
                pendingActions.clear()
            }
            else -> { // do nothing
            }
        }
    }
}
