package com.symerex.client.connect.core.recording

import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.datasources.ContentDataMapper
import com.symerex.client.connect.core.log.AppLogger
import com.symerex.client.rest.data.ProgramData
import com.symerex.client.rest.data.ScheduledEpisode
import com.symerex.client.rest.data.SearchDetailsResponse
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.ObservableSource
import io.reactivex.rxjava3.functions.Consumer
import io.reactivex.rxjava3.functions.Function
import io.reactivex.rxjava3.functions.Predicate
import io.reactivex.rxjava3.functions.Supplier

// The steps of RecordingSupplier's series-program stream (its else-arm, their only user): the
// scheduled episodes of a recorded series and its recorded programs, merged into one program list.

/** Stores a loaded batch of scheduled episodes in the recording database, as [ScheduledEpisodeLoader] does on refresh. */
class EpisodeLoadConsumer<T>(
    private val skipRepeats: Boolean,
    private val loader: ScheduledEpisodeLoader
) : Consumer<ScheduledEpisodeLoader.ScheduledEpisodeBatch> {

    override fun accept(batch: ScheduledEpisodeLoader.ScheduledEpisodeBatch) {
        AppLogger.getInstance().debug(
            RecordingManager.TAG,
            "Scheduled episodes of ${batch.seriesIds}: ${batch.scheduledEpisodes.size} (repeats skipped: $skipRepeats)"
        )
        loader.recordingDatabase.saveScheduledEpisodes(batch.seriesIds, batch.scheduledEpisodes)
    }
}

/** A batch to its scheduled episodes. */
class ScheduledEpisodeMapper private constructor() :
    Function<ScheduledEpisodeLoader.ScheduledEpisodeBatch, List<ScheduledEpisode>> {
    override fun apply(batch: ScheduledEpisodeLoader.ScheduledEpisodeBatch): List<ScheduledEpisode> = batch.scheduledEpisodes

    companion object {
        @JvmField val INSTANCE = ScheduledEpisodeMapper()
    }
}

/** A guide search's program hits as content items, in hit order. */
class ProgramToContentMapper private constructor() : Function<SearchDetailsResponse, Observable<ContentData>> {
    override fun apply(response: SearchDetailsResponse): Observable<ContentData> =
        Observable.fromIterable(response.hits.orEmpty().mapNotNull { it.result?.program })
            .map { ContentDataMapper.fromProgram(it) }

    companion object {
        @JvmField val INSTANCE = ProgramToContentMapper()
    }
}

/** Keeps the programs that have a scheduled recording ([RecordingUtils.hasScheduledRecording]). */
class ScheduledProgramFilter private constructor() : Predicate<ContentData> {
    override fun test(content: ContentData): Boolean = RecordingUtils.hasScheduledRecording(content)

    companion object {
        @JvmField val INSTANCE = ScheduledProgramFilter()
    }
}

/** A program's content item back to its guide program. */
class ScheduledProgramMapper private constructor() : Function<ContentData, ProgramData> {
    override fun apply(content: ContentData): ProgramData = content.program

    companion object {
        @JvmField val INSTANCE = ScheduledProgramMapper()
    }
}

/** Keeps programs that have an id (the key [ProgramKeySelector] tells them apart by). */
class ProgramFilter private constructor() : Predicate<ProgramData> {
    override fun test(program: ProgramData): Boolean = !program.id.isNullOrEmpty()

    companion object {
        @JvmField val INSTANCE = ProgramFilter()
    }
}

/** A program's id: a program both scheduled and recorded is listed once. */
class ProgramKeySelector private constructor() : Function<ProgramData, String> {
    override fun apply(program: ProgramData): String = program.id

    companion object {
        @JvmField val INSTANCE = ProgramKeySelector()
    }
}

/** A failed recording stream is logged and ends without programs. */
class RecordingsObTransformer private constructor() : Function<Throwable, ObservableSource<ProgramData>> {
    override fun apply(error: Throwable): ObservableSource<ProgramData> {
        AppLogger.getInstance().error(RecordingManager.TAG, "Loading the series' recorded programs failed: ${error.message}")
        return Observable.empty()
    }

    companion object {
        @JvmField val INSTANCE = RecordingsObTransformer()
    }
}

/**
 * The recording API stream of a series: its recordings' programs, read from the guide by program
 * id through [RecordingApiService.search] when subscribed.
 */
class SeriesRecordedProgramsSupplier(private val task: SeriesRecordingTask) : Supplier<Observable<ProgramData>> {
    override fun get(): Observable<ProgramData> {
        val ids = RecordingUtils.getRecordingsForSeries(task.seriesId).mapNotNull { it.program_id?.takeIf(String::isNotEmpty) }.distinct()
        if (ids.isEmpty()) {
            return Observable.empty()
        }
        return RecordingManager.api.search(ids.joinToString(","))
            .flattenAsObservable { response -> response.hits.orEmpty().mapNotNull { it.result?.program } }
    }
}
