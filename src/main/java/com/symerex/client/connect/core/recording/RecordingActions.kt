package com.symerex.client.connect.core.recording

import androidx.fragment.app.DialogFragment

/**
 * What a screen's recording presenter (RecordingActionBase) offers beside the recording actions
 * themselves: the hooks of the screen that hosts it, which each presenter follows as far as it
 * needs (the phone's forwards them to its screen, the TV's refreshes its views), and the question
 * before series options are edited.
 */
interface RecordingActions {

    fun onStart() {}

    fun onStop() {}

    fun onPause() {}

    fun onResume() {}

    /** Shows a recording screen (e.g. the extra time picker) over the host. */
    fun showScreen(fragment: DialogFragment) {}

    /** Takes the fragment the presenter works in. */
    fun attachFragment(fragment: DialogFragment) {}

    /** The recordings changed: the screen shows them again. */
    fun refreshScreen() {}

    fun refreshView() {}

    fun hideView() {}

    /** The screen goes back to its first state. */
    fun resetScreen() {}

    /**
     * Asks whether to go on with the series options (e.g. when recording time runs short);
     * [action] runs on the confirming button, [callback] hears a cancel.
     */
    fun editSeriesOptions(action: PerformLoginAction, callback: RecordingResultCallback)
}
