/*
 * Logs a throwable's message under the recordings tag, then hands the throwable to the presenter's
 * view to display the error.
 */
package com.symerex.client.connect.mobile.recordings

import com.symerex.client.connect.core.log.AppLogger

class SeriesRecordingsListPresenterErrorListener(
    private val presenter: SeriesRecordingsListPresenter
) : (Throwable) -> Unit {
    override fun invoke(throwable: Throwable) {
        AppLogger.instance().error(RecordingsTags.TAG, throwable.message)
        presenter.view.showError(throwable)
    }
}
