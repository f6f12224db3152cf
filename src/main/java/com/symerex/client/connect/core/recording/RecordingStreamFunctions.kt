package com.symerex.client.connect.core.recording

import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.datasources.ContentDataMapper
import com.symerex.client.connect.core.log.AppLogger
import com.symerex.client.rest.data.Recording
import com.symerex.client.rest.data.ScheduledEpisode
import com.symerex.client.rest.data.SearchDetailsResponse
import com.symerex.client.rest.data.SeriesData
import com.symerex.client.rest.data.SeriesRecording
import com.symerex.client.rest.data.SeriesResponse
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.CompletableSource
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.ObservableSource
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.core.SingleSource
import io.reactivex.rxjava3.functions.Consumer
import io.reactivex.rxjava3.functions.Function
import io.reactivex.rxjava3.schedulers.Schedulers
import retrofit2.HttpException

/** The request steps RecordingManager's recording and series streams share. */
object RecordingRxUtils {

    /** Runs a backend request on the io scheduler. */
    @JvmStatic
    fun <T : Any> wrapRequest(request: Observable<T>): Observable<T> = request.subscribeOn(Schedulers.io())

    /** For fire-and-forget requests whose result nobody reads. */
    @JvmField
    val IGNORE_RESULT: Consumer<Any> = Consumer { }
}

/**
 * Turns one search of the recordings' programs into the recordings as content, each with its
 * program's details when the search found the program (and without them when it did not).
 */
class SearchResultMapper(private val recordings: List<Recording>) : Function<SearchDetailsResponse, ObservableSource<ContentData>> {

    override fun apply(response: SearchDetailsResponse): ObservableSource<ContentData> {
        val programs = response.hits.orEmpty().mapNotNull { it.result?.program }.associateBy { it.id }
        return Observable.fromIterable(recordings.map { ContentDataMapper.fromRecording(it, programs[it.program_id]) })
    }
}

/** Fetches the series of one chunk of series ids. */
object SeriesFetchFunctions {

    @JvmField
    val FETCH_SERIES_CHUNK: Function<List<String>, ObservableSource<SeriesResponse>> =
        Function { ids -> RecordingManager.api.getSeriesDetailsVidless(ids.joinToString(",")) }
}

object RecordingFunctions {

    /** The series of one answer, one at a time. */
    @JvmField
    val FLATTEN_SERIES: Function<SeriesResponse, ObservableSource<SeriesData>> =
        Function { response -> Observable.fromIterable(response.inventories.orEmpty()) }

    /** A failed series request: the backend's error answer becomes its error, other failures pass unchanged. */
    @JvmField
    val SERIES_ERROR_RESUME: Function<Throwable, CompletableSource> =
        Function { error -> if (error is HttpException) RecordingManager.parseSeriesError(error) else Completable.error(error) }
}

/** Stores the scheduled episodes that a load brought when [saveToDb] asks for it, then hands the batch on. */
class EpisodeLoadMapper(
    private val saveToDb: Boolean,
    private val loader: ScheduledEpisodeLoader
) : Function<ScheduledEpisodeLoader.ScheduledEpisodeBatch, SingleSource<ScheduledEpisodeLoader.ScheduledEpisodeBatch>> {

    override fun apply(batch: ScheduledEpisodeLoader.ScheduledEpisodeBatch): SingleSource<ScheduledEpisodeLoader.ScheduledEpisodeBatch> {
        if (saveToDb) {
            loader.recordingDatabase.saveScheduledEpisodes(batch.seriesIds, batch.scheduledEpisodes)
        }
        return Single.just(batch)
    }
}

/** The scheduled episodes of a loaded batch. */
class EpisodeResultMapper : Function<ScheduledEpisodeLoader.ScheduledEpisodeBatch, List<ScheduledEpisode>> {

    override fun apply(batch: ScheduledEpisodeLoader.ScheduledEpisodeBatch): List<ScheduledEpisode> = batch.scheduledEpisodes

    companion object {
        @JvmField
        val INSTANCE = EpisodeResultMapper()
    }
}

object SeriesSyncConsumers {

    /** A background reload of a series' scheduled episodes failed: logged only. */
    @JvmField
    val LOG_ERROR: Consumer<Throwable> = Consumer { error ->
        AppLogger.getInstance().error(RecordingManager.TAG, "Scheduled episodes of the series could not be reloaded: {}", error.message)
    }
}
