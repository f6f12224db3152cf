package com.symerex.client.connect.core.lifecycle

import android.app.Activity
import android.os.Handler
import android.os.Looper

/**
 * Work that needs a resumed activity (a restart, a dialog) waits in [tasks] until the next
 * activity resumes; [activityProvider] tells which activity is current.
 */
class OnResumeTaskHandler(val activityProvider: () -> Activity?) {
    val tasks: MutableList<() -> Unit> = ArrayList()

    val mainHandler = Handler(Looper.getMainLooper())

    /** Called when an activity resumes: runs what was waiting. */
    fun onResume() {
        runTasks()
    }

    /** Runs the waiting tasks once each, in the order they came; tasks added meanwhile wait. */
    fun runTasks() {
        val pending = synchronized(tasks) {
            ArrayList(tasks).also { tasks.clear() }
        }
        pending.forEach { it.invoke() }
    }
}
