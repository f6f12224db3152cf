package app.runnables

import app.recording.series.RecordOptionsFragment

/**
 * Kind 22: the delayed step of a series options screen showing an existing rule: focus moves to
 * the screen's default view, if the screen is still shown. DeferredRunnable's options-loaded arm
 * (RecordOptionsFragment, posted after 1000 ms) is its only user.
 */
class ViewRunnable(val fragment: RecordOptionsFragment, val kind: Int) : Runnable {
    override fun run() {
        if (fragment.isAdded) {
            fragment.views?.defaultFocusView?.requestFocus()
        }
    }
}
