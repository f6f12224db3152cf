package app.movies

/**
 * A task the TV movie recording details screen posts to the main thread. Kind 1 (the one the
 * screen posts while accessibility is on) gives the focus back once the views are bound and the
 * screen has been announced.
 */
class FragmentTask(val fragment: MovieRecordingDetailsFragment, val kind: Int) : Runnable {

    override fun run() {
        fragment.restoreFocus()
    }
}
