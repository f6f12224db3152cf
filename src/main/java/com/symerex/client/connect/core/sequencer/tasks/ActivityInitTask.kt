package com.symerex.client.connect.core.sequencer.tasks

import android.app.Activity
import com.symerex.client.connect.core.UpdateListener
import com.symerex.client.connect.core.sequencer.task.SequencerTask
import rx.android.schedulers.AndroidSchedulers

/**
 * The last step for the startup screen: once the app is set up, the screen that ran the start is
 * told it is ready (on the main thread), so it can leave its splash and build its content.
 */
class ActivityInitTask(private val activity: Activity) : SequencerTask(activity) {
    override fun execute() {
        AndroidSchedulers.mainThread().createWorker().schedule {
            (activity as? UpdateListener)?.onReady()
            taskComplete()
        }
    }

    /** The startup screen told that the app is ready (the activity, when it is an [UpdateListener]). */
    val listener: UpdateListener
        get() = activity as UpdateListener
}
