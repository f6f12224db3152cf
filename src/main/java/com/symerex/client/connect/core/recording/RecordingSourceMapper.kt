package com.symerex.client.connect.core.recording

import com.symerex.client.connect.core.recording.ScheduledUpdateConsumer.Companion.subscribeOrEmpty
import com.symerex.client.connect.core.datasources.ContentDataMapper
import com.symerex.client.rest.data.ProgramData
import com.symerex.client.rest.data.Recording
import com.symerex.client.rest.data.SearchDetailsResponse
import com.symerex.client.rest.data.SeriesResponse
import com.symerex.client.util.StringUtils

/**
 * Transformations for IO and mapping tasks.
 *
 */
class RecordingSourceMapper(private val type: Int) :
    io.reactivex.rxjava3.functions.Function<Any, Any> {
    /**
     * Step chosen by type; any value above 4 extracts search hits.
     */
    override fun apply(o: Any): Any {
        return when (type) {
            0 -> subscribeOrEmpty(
                RecordingManager.recordingApi.seriesApi
                    .getSeriesDetailsVidless(StringUtils.join(",", o as List<String>))
                    .singleOrError()
                    .m()
            )
            1 -> io.reactivex.rxjava3.core.Observable.fromIterable((o as SeriesResponse).inventories)
            2 -> ContentDataMapper.fromProgram(o as ProgramData)
            // Cancels one recording. Series cancellation uses this for each stored recording on a
            // cancelled channel.
            3 -> RecordingManager.executeRecording(
                o as Recording, null,
                "cancel"
            )
            // Float division by 3600: 5400 gives 1.5. A fractional input is truncated by toLong
            // first, so 5400.9 also gives 1.5.
            4 -> (o as Number).toLong().toFloat() / 3600
            else -> io.reactivex.rxjava3.core.Observable.fromIterable((o as SearchDetailsResponse).hits)
        }
    }

    companion object {
        val SERIES_DETAILS_REQUEST =
            RecordingSourceMapper(0)
        val SERIES_INVENTORIES =
            RecordingSourceMapper(1)
        val PROGRAM_CONTENT =
            RecordingSourceMapper(2)
        val CANCEL_RECORDING =
            RecordingSourceMapper(3)
        val HOURS_FROM_SECONDS =
            RecordingSourceMapper(4)
        val SEARCH_HITS =
            RecordingSourceMapper(5)
    }
}
