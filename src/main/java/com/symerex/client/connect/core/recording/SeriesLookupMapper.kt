/*
 * Rx function with two modes. Opcode 0 joins a list of series ids with commas and requests their
 * details from the API, subscribed on the IO scheduler. Opcode 1 flattens a ProgramResponse's
 * programs into an Observable.
 */
package com.symerex.client.connect.core.recording

import com.symerex.client.util.StringUtils
import com.symerex.client.rest.data.ProgramResponse

class SeriesLookupMapper(@JvmField val mOpCode: Int) : io.reactivex.rxjava3.functions.Function<Any, Any> {

    companion object {

        @JvmField
        val SERIES_DETAILS_MAPPER = SeriesLookupMapper(0)
        @JvmField
        val PROGRAMS_MAPPER = SeriesLookupMapper(1)
    }

    override fun apply(t: Any): Any {
        when (mOpCode) {
            0 -> {
                @Suppress("UNCHECKED_CAST")
                val seriesIds = t as List<String>
                val apiManager = RecordingManager.api
                val seriesIdParam = StringUtils.join(",", seriesIds)
                // singleOrError turns zero or several emissions into an error, so exactly one
                // details response flows on.
                return ScheduledUpdateConsumer.subscribeOrEmpty(apiManager.getSeriesDetailsVidless(seriesIdParam).singleOrError().toObservable())
            }
            else -> {
                val response = t as ProgramResponse
                return io.reactivex.rxjava3.core.Observable.fromIterable(response.programs)
            }
        }
    }

}
