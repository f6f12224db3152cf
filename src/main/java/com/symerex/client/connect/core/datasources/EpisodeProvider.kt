/*
 * Loads every search page of a series' episodes. A blocking request fetches the first 100 items.
 * If more remain, one concurrent request is made for each further 100-item offset on the IO
 * dispatcher, and the pages come back in offset order.
 */
package com.symerex.client.connect.core.datasources

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.withContext
import app.search.SearchPage

class EpisodeProvider(private val factory: EpisodeSearchRequestFactory) {

    /** The factory's on-demand API, which answers one search page a request. */
    private val searchSource = factory.onDemand

    private fun buildEpisodeRequest(seriesId: String) = factory.buildEpisodeRequest(seriesId)

    suspend fun loadAllEpisodesInParallel(seriesId: String): List<SearchPage> {
        return withContext(Dispatchers.IO) {
            val request = buildEpisodeRequest(seriesId).apply {
                setRange(0, 100)
            }
            val first = searchSource.search(request).blockingFirst()

            // A single page is returned as is when the first response reports nothing more.
            if (!first.hasMore) return@withContext listOf(first)

            // Remaining pages are requested concurrently, one request per page.
            val pageSize = 100
            // For a total of 250, the offsets are 100 and 200, giving three pages in all, because
            // the range stops before total; awaitAll keeps the offset order.
            val pages = (pageSize until first.total step pageSize).map { offset ->
                val pagedRequest = buildEpisodeRequest(seriesId).apply {
                    setRange(offset, pageSize)
                }
                async { searchSource.search(pagedRequest).blockingFirst() }
            }.awaitAll()

            listOf(first) + pages

        }
    }

    suspend fun loadAllEpisodesInParallelSingle(seriesId: String): List<SearchPage> {
        return withContext(Dispatchers.IO) {
            loadAllEpisodesInParallel(seriesId)
        }
    }
}
