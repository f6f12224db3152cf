/*
 * Turns a search details response into an Observable that emits each of its hits in list order,
 * one item per hit.
 */
package com.symerex.client.connect.core.recording

import com.symerex.client.rest.data.SearchDetailsResponse
import com.symerex.client.rest.data.SearchHitDetails
import rx.Observable

object LegacySearchHits : Function1<SearchDetailsResponse, Observable<SearchHitDetails>> {
    override fun invoke(upcomingProgramDetails: SearchDetailsResponse): Observable<SearchHitDetails> =
        Observable.from(upcomingProgramDetails.hits)
}
