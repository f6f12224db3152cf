package reactive

import app.movies.MovieRecordingDetailsFragment

/**
 * Posted by the TV movie recording details screen when it resumes on a recording held for deletion
 * (kind 11): the recording is played right away, as a press of the watch button does.
 */
class DeferredTask(val fragment: MovieRecordingDetailsFragment, val kind: Int) : Runnable {

    override fun run() {
        fragment.actionButton?.performClick()
    }
}
