/*
 * Five RxJava steps used when loading series recordings, picked by the constructor's int and
 * shared as companion constants. They flatten series inventories, fetch the series for a list of
 * recordings as one list and refresh the local recording of one series. They also turn a failure
 * into a series error, and provide a fallback that logs a failed scheduled-programs load and ends
 * it without items.
 */
package com.symerex.client.connect.core.recording

import com.symerex.client.connect.core.log.AppLogger
import com.symerex.client.rest.data.Recording
import com.symerex.client.rest.data.SeriesResponse

import retrofit2.HttpException

class SeriesRecordingMapper(private val type: Int) :
    io.reactivex.rxjava3.functions.Function<Any, Any> {
    override fun apply(t: Any): Any {
        return when (type) {
            0 -> io.reactivex.rxjava3.core.Observable.fromIterable((t as SeriesResponse).inventories)
            // toList gathers the series found for the recordings into one emission.
            1 -> RecordingManager.fetchRecordingSeries(
                t as List<Recording>
            )
                .toList()
            2 -> {
                val seriesId = t as String

                // Builds on the series programs request and a RecordingOptionalConsumer for this
                // series id, then subscribes on the io scheduler.
                io.reactivex.rxjava3.internal.operators.single.d_2(
                    io.reactivex.rxjava3.internal.operators.single.g_2(
                        RecordingManager.programSource.getSeriesPrograms(seriesId),
                        RecordingOptionalConsumer<Any>(seriesId)
                    ),
                    com.google.common.base.e_2(seriesId, 1)
                )
                    .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
            }
            3 -> {
                val throwable =
                    t as Throwable
                // Only an HttpException is parsed into a series error; any other throwable goes to
                // Completable.error unchanged.
                if (throwable is HttpException) RecordingManager.parseSeriesError(throwable) else io.reactivex.rxjava3.core.Completable.error(
                    t
                )
            }
            else -> {
                // The failure is only logged. The empty Observable returned next completes with no
                // items, so the failed load yields nothing downstream rather than an error.
                val throwable =
                    t as Throwable
                AppLogger.getInstance().error(
                    ScheduledProgramsLoader.LOG_TAG,
                    "Failed to load individually scheduled programs: " + throwable
                )
                io.reactivex.rxjava3.core.Observable.empty<Any>()
            }
        }
    }

    companion object {
        val INVENTORIES =
            SeriesRecordingMapper(0)
        val RECORDINGS_LIST =
            SeriesRecordingMapper(1)
        val SERIES_PROGRAMS =
            SeriesRecordingMapper(2)
        val ERROR_HANDLER =
            SeriesRecordingMapper(3)
        val SCHEDULED_PROGRAMS_FALLBACK =
            SeriesRecordingMapper(4)
    }
}
