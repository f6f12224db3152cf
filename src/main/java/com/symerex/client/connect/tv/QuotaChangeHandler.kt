package com.symerex.client.connect.tv

import com.symerex.client.connect.core.recording.QuotaChange

internal class QuotaChangeHandler(private val viewModel: RecordingsViewModel) : (QuotaChange) ->
Unit {

    /**
     * Forwards each new quota to the view model's recordings unchanged.
     */
    override fun invoke(p1: QuotaChange) {
        with (viewModel) {
            recordings.postValue(p1)
        }
    }
}
