package app.profiles

import androidx.fragment.app.Fragment

/**
 * The model of a screen that deletes a profile, as a failed delete reaches it: its [host] state is
 * reset and the error is shown over the activity of [errorHandler]'s fragment. The else arm of
 * app.binders.TaggedDispatcher (a profile delete's error consumer) is its only user.
 */
interface DeleteProfileCallback {
    val host: Host
    val errorHandler: ErrorTarget

    /** The screen the delete runs on; resetState returns it to its state before the delete. */
    fun interface Host {
        fun resetState()
    }

    /** Where the delete's error alert is shown. */
    interface ErrorTarget {
        val fragment: Fragment
    }
}
