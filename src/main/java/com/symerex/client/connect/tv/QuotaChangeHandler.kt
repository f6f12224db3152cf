package com.symerex.client.connect.tv

import com.symerex.client.connect.core.recording.RecordingQuota

internal class QuotaChangeHandler(private val viewModel: TVControllerViewModel) : (RecordingQuota) ->
Unit {

    /**
     * Forwards each new quota to the view model's quotaData unchanged.
     */
    override fun invoke(p1: RecordingQuota) {
        with (viewModel) {
            quotaData.j(p1)
        }
    }
}
