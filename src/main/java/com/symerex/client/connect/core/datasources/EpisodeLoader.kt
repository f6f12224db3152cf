/*
 * Serves as a source for two Rx stream types, and each reads its constructor pair differently. As
 * a Single source it treats source as an episode request factory and key as a series id. As an
 * Observable source it treats them as a recording data source and its request. The casts throw if
 * the pair does not match the subscribe variant in use.
 */
package com.symerex.client.connect.core.datasources

import app.search.SearchPage
import com.symerex.client.connect.core.log.AppLogger
import kotlinx.coroutines.runBlocking
import kotlin.coroutines.EmptyCoroutineContext

/**
 * Loads all episodes of a series using the [EpisodeSearchRequestFactory], or the recordings of a
 * [FilteredRecordingDataSource].
 */
class EpisodeLoader(val source: Any, val key: Any) : io.reactivex.rxjava3.core.SingleOnSubscribe<List<ContentData>>, io.reactivex.rxjava3.core.ObservableOnSubscribe<Any> {
    override fun subscribe(e: io.reactivex.rxjava3.core.SingleEmitter<List<ContentData>>) {
        val factory = source as EpisodeSearchRequestFactory
        val seriesId = key as String

        AppLogger.getInstance().debug("EpisodeProvider", "Load all episodes in parallel")

        // runBlocking holds the subscribing thread until every page of the search has been
        // fetched.
        val pages: List<SearchPage> = runBlocking(EmptyCoroutineContext) {
            factory.onDemand.searchAllPages(factory.buildEpisodeRequest(seriesId))
        }

        // Get all episodes and filter out clips
        val allEpisodes: MutableList<ContentData> = mutableListOf<ContentData>()
        for (page in pages) {
            (allEpisodes as MutableCollection<ContentData>).addAll(page.items)
        }
        val allEpisodeList: MutableList<ContentData> = mutableListOf<ContentData>()
        for (contentData in allEpisodes) {
            // The program type is compared to "clip" ignoring case; an item with a null program
            // type is kept.
            if (!"clip".equals(contentData.programType, ignoreCase = true)) {
                (allEpisodeList as MutableCollection<ContentData?>).add(contentData)
            }
        }
        e.onSuccess(allEpisodeList)
    }

    override fun subscribe(emitter: io.reactivex.rxjava3.core.ObservableEmitter<Any>) {
        // Hands off to the recording source's loader, starting it with a new empty mutable list.
        FilteredRecordingDataSource.loadRecordings(
            emitter,
            source as FilteredRecordingDataSource,
            key as RecordingRequestData,
            mutableListOf()
        )
    }
}
