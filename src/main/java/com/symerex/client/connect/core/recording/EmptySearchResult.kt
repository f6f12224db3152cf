package com.symerex.client.connect.core.recording

import com.symerex.client.rest.data.SearchDetailsResponse
import io.reactivex.rxjava3.functions.Function

/**
 * Stands a failed program search in with a search that found nothing, so one failed chunk of a recordings
 * lookup does not end the others.
 */
class EmptySearchResult : Function<Throwable, SearchDetailsResponse> {

    override fun apply(error: Throwable): SearchDetailsResponse = SearchDetailsResponse().apply { hits = ArrayList() }

    companion object {
        @JvmField
        val INSTANCE = EmptySearchResult()
    }
}
