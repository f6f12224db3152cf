package com.symerex.client.connect.core.datasources

import com.symerex.client.connect.core.recording.RecordingManager
import com.symerex.client.connect.core.recording.RecordingUtils
import com.symerex.client.rest.data.Recording
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.ObservableEmitter
import paging.PagedIterator

/**
 * The "recently recorded" row of a home screen: the profile's finished single recordings, newest
 * first, of the request's kind (INDIVIDUAL_EPISODE: tv, INDIVIDUAL_MOVIES: movies, any other: both)
 * and of the genres the request names (its row's default recording genre when it names none; no
 * genre at all keeps every recording). A page holds [pageSize] items.
 */
class FilteredRecordingDataSource(type: ContentDataSource.Type) :
    ContentDataSource<RecordingRequestData>(type, RecordingRequestData::class.java) {

    /** The store's recordings of the current request, read page by page; null until the first load. */
    var cursor: PagedIterator<Recording>? = null

    override fun reset() {
        super.reset()
        cursor = null
    }

    override fun isRefreshable(): Boolean = true

    override fun isLocal(): Boolean = true

    override fun load(request: RecordingRequestData): Observable<ContentData> =
        Observable.create(EpisodeLoader(this, request)).map { it as ContentData }

    companion object {
        /**
         * Emits the next page into [emitter]: store pages are read until [accumulator] holds a
         * page of matching recordings or the store has no more, then its items are emitted.
         */
        @JvmStatic
        fun loadRecordings(
            emitter: ObservableEmitter<Any>,
            source: FilteredRecordingDataSource,
            request: RecordingRequestData,
            accumulator: MutableList<Any>,
        ) {
            val pageSize = if (source.pageSize > 0) source.pageSize else 20
            val cursor = source.cursor
                ?: RecordingManager.queryFinishedRecordings(pageSize.toLong(), categoryOf(request.type)).also { source.cursor = it }
            val genres = genresOf(request)
            while (accumulator.size < pageSize && cursor.hasMorePages()) {
                val page = cursor.next() ?: break
                if (page.isEmpty()) break
                page.filter { RecordingUtils.isRecorded(it) && matchesGenres(it, genres) }
                    .mapTo(accumulator) { ContentDataMapper.fromRecording(it) }
            }
            source.hasMore = cursor.hasMorePages()
            accumulator.forEach { emitter.onNext(it) }
            emitter.onComplete()
        }

        private fun categoryOf(type: RecordingRequestType): String = when (type) {
            RecordingRequestType.INDIVIDUAL_EPISODE -> "tv"
            RecordingRequestType.INDIVIDUAL_MOVIES -> "movies"
            else -> ""
        }

        private fun genresOf(request: RecordingRequestData): Set<String> {
            val named = if (request.genres.isNotBlank()) request.genres else request.defaultRecGenre
            return named.split(",").map { it.trim().lowercase() }.filter { it.isNotEmpty() }.toSet()
        }

        private fun matchesGenres(recording: Recording, genres: Set<String>): Boolean =
            genres.isEmpty() || recording.genre_list.orEmpty().any { it.lowercase() in genres }
    }
}
