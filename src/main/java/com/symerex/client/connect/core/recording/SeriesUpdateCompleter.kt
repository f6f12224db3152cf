package com.symerex.client.connect.core.recording

import com.symerex.client.rest.data.CancelSeriesRecordingResponse
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.functions.Function

/**
 * Runs a series cancel request and applies its per-channel answer through
 * [RecordingMapper.SERIES_CANCELLATION]: the local store follows the channels that were cancelled, and any
 * failed channel ends in a [RecordingException].
 */
class SeriesUpdateCompleter : Function<Single<CancelSeriesRecordingResponse>, Completable> {

    override fun apply(request: Single<CancelSeriesRecordingResponse>): Completable =
        request.flatMapCompletable { response -> RecordingMapper.SERIES_CANCELLATION.apply(response) as Completable }

    companion object {
        @JvmField
        val INSTANCE = SeriesUpdateCompleter()
    }
}
