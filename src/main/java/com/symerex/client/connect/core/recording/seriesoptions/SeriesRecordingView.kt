package com.symerex.client.connect.core.recording.seriesoptions

import android.view.View

/**
 * The series recording options screen as SeriesRecordingBinder fills it: the buttons it wires to
 * the options presenter and the option texts it writes (each with the description read out for
 * it). A screen without a header or a cancel button (the TV one: BACK cancels) gives null.
 */
interface SeriesRecordingView {

    val headerView: View?

    val saveButton: View

    val cancelButton: View?

    val repeatButton: View

    val channelsButton: View

    val keepAtMostButton: View

    /** The keep-at-most row, hidden where the feature is off. */
    val keepAtMostContainer: View

    fun setTitle(title: String)

    fun setRepeatText(text: String, contentDescription: String)

    fun setChannelsText(text: String, contentDescription: String)

    fun setPostRollText(text: String, contentDescription: String)

    fun setKeepAtMostText(text: String)

    /** The view whose description is read out after a setting is toggled. */
    fun getDescriptionView(): View
}
