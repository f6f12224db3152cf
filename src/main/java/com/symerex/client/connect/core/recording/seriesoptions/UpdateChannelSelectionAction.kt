/*
 * Runs as the confirm step for an empty channel selection. It releases the action presenter,
 * requests a series update for the model's seriesId, and delivers the success or the error to the
 * presenter on the main thread.
 */
package com.symerex.client.connect.core.recording.seriesoptions

/**
 * Updates the series recordings once the empty channel selection is confirmed.
 */
class UpdateChannelSelectionAction(private val presenter: SeriesOptionsPresenter) : () -> Unit {
    override fun invoke() {
        presenter.actionPresenter.release()
        val model = presenter.seriesRecordingModel
        presenter.recordingManager
            .updateSeriesRecordings(model.seriesId)
            .observeOn(
                io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread()
            ).subscribe(
                presenter::onChannelSelectionUpdated,
                presenter::onCollectionUpdateError
            )
    }
}
