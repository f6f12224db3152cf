package com.symerex.client.connect.core.sequencer.tasks

import android.content.Context
import app.di.ActionDispatcher
import com.symerex.client.connect.core.sequencer.task.SequencerTask
import io.reactivex.rxjava3.core.Single

/**
 * A start-up step that loads a list through [loader]. A blocking step holds the sequence until the
 * list came and the loader holds data (else a data error is shown: app.di.ActionDispatcher kind 15);
 * a non-blocking one lets the sequence go on at once and loads in the background.
 */
class DataLoadTask(context: Context, val loader: DataLoader, val blocking: Boolean) : SequencerTask(context) {

    /** What the step loads; [loaded] tells whether it holds data now. */
    interface DataLoader {
        val loaded: Boolean

        fun load(): Single<out List<*>>
    }

    override fun isCompleted(): Boolean = loader.loaded

    override fun execute() {
        if (!blocking) {
            taskComplete()
        }
        loader.load().subscribe(ActionDispatcher(this, 15)) { error ->
            if (blocking) {
                taskError(error)
            }
        }
    }
}
