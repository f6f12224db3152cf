/*
 * Presenter base whose detach asks the host's target, cast to TaskHandler, to run its next task.
 */
package app.presenter

import app.binders.TaggedDispatcher
import app.epg.TaskHandler

abstract class BasePresenter  {

    var host: TaggedDispatcher? = null

    abstract fun isActive(): Boolean

    abstract fun onStart()

    fun detach() {
        // With no host this does nothing; a target that is not a TaskHandler throws
        // ClassCastException.
        host?.let { (it.target as TaskHandler).runNextTask() }
    }
}
