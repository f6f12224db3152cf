package com.symerex.client.connect.core.recording.seriesoptions

/**
 * The steps of a series recording options screen. Each host implements the steps it has: the
 * mobile dialog (schedule, options, keep-at-most and channel picker screens), the TV options
 * fragment (keep-at-most, channel and extra-time dialogs over the options) and the mobile flow
 * (options, recording, details). Steps a host lacks do nothing.
 *
 * The shared views (SeriesRecordingBinder and its click listeners) move through the presenter's
 * navigator with navigateForward, navigateBack, showOptions and close, each of which runs the
 * matching step of every host.
 */
interface SeriesOptionsListener {
    // Mobile dialog
    fun openSchedule() {}
    fun openOptions() {}
    fun openSeriesOptions() {}
    fun openChannelPicker() {}
    fun closeDialog() {}

    // TV options fragment
    fun showKeepAtMostDialog() {}
    fun showActionsChannelDialog() {}
    fun showExtraTimeDialog() {}
    fun dismissActions() {}
    fun dismissAndClose() {}

    // Mobile flow
    fun showRecordingModel() {}
    fun showDetails() {}
    fun dismiss() {}

    /** Back to the options: the mobile schedule screen, or the TV options once its dialog closes. */
    fun showOptions() {
        openSchedule()
        dismissActions()
    }

    /** On to the keep-at-most choice. */
    fun navigateForward() {
        openSeriesOptions()
        showKeepAtMostDialog()
    }

    /** Leaves the current step for the options. */
    fun navigateBack() {
        showOptions()
    }

    /** Closes the whole options screen. */
    fun close() {
        closeDialog()
        dismissAndClose()
        dismiss()
    }
}
