/*
 * Handles a failed channel fetch for a series recording. It hides the fragment's loading
 * indicator, and shows the no-channels view only when the error is a SimpleException of type
 * CHANNELS_NOT_FOUND_ERROR. It logs the message and then passes the error to the fragment's
 * recording action handler. The argument must be a Throwable, because the unchecked cast throws
 * otherwise.
 */
package com.symerex.client.connect.tv.settings.recording

import android.view.View
import com.symerex.client.connect.core.log.AppLogger
import com.symerex.client.connect.core.ui.alert.ErrorType
import com.symerex.client.connect.core.ui.alert.SimpleException
import com.symerex.client.connect.tv.LoadingHost
import errors.ErrorAction

/**
 * Handles errors that may occur whilst trying to fetch a list of channels for a series recording.
 */
internal class ChannelListErrorHandler(private val fragment: SeriesRecordingOptionsFragment) : (Any?) -> Unit {
    override fun invoke(error: Any?) {
        val throwable = error as Throwable

        (fragment.uiInterface as LoadingHost).hideLoading()
        if (throwable is SimpleException && throwable.getErrorType() == ErrorType.CHANNELS_NOT_FOUND_ERROR) {
            fragment.views?.noChannelsView?.setVisibility(View.VISIBLE)
        }
        AppLogger.getInstance().error("RecordOptionsFragment", "Error retrieving channels for a series",
            throwable.message)

        fragment.recordingActionHandler.handleError(throwable, null, ErrorAction(fragment, 10))
    }
}
