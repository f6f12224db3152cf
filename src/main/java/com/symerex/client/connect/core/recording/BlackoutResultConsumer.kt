package com.symerex.client.connect.core.recording

import com.symerex.client.connect.core.R
import com.symerex.client.connect.core.datasources.ContentData
import io.reactivex.rxjava3.functions.Consumer

/**
 * Goes on with a recording once the blackout check allowed it. A blacked-out airing is refused
 * with a message and reported cancelled. Kind 0 (a single item): an episode of a series opens the
 * series options, anything else is recorded once there is recording time for it; kind 1 (a shared
 * item with several recordable assets): the presenter lets the user choose.
 */
class BlackoutResultConsumer(
    private val kind: Int,
    private val contentData: ContentData,
    private val callback: RecordingResultCallback,
    private val handler: RecordingActionHandler
) : Consumer<Boolean> {

    override fun accept(recordable: Boolean) {
        val presenter = handler.presenter ?: return
        if (!recordable) {
            presenter.showToast(presenter.context.getString(R.string.recording_blackout_message, RecordingActionBase.getContentName(contentData)))
            RecordingActionBase.notifyCancelled(callback)
        } else if (kind == 1) {
            presenter.recordSeries(contentData, callback)
        } else if (contentData.contentType == ContentData.ContentType.EPISODE && !contentData.seriesId.isNullOrEmpty()) {
            handler.loadSeriesOptions(contentData, callback)
        } else if (handler.checkAvailableTime(contentData, callback)) {
            handler.recordSingleProgram(contentData, callback)
        }
    }
}
