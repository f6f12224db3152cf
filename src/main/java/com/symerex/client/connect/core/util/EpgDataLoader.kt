package com.symerex.client.connect.core.util

import com.symerex.client.connect.core.datasources.SearchParams
import com.symerex.client.connect.core.recording.SeriesQueryParams

/**
 * Builds search params from another request's query params. Its only user is
 * app.tile.action.ActionTileMapper, which pairs a popularity request with a search over the same
 * query.
 */
object EpgDataLoader {
    /** A copy of the request's params as [SearchParams]; later changes to either leave the other alone. */
    @JvmStatic
    fun createSearchParams(request: SeriesQueryParams): SearchParams {
        val searchParams = SearchParams()
        searchParams.params.putAll(request.params)
        return searchParams
    }
}
