/*
 * Turns program ids into a stream of mapped content, requesting programs from the program API in
 * chunks of at most 100 ids.
 */
package com.symerex.client.connect.core.recording

import com.symerex.client.connect.core.datasources.ContentDataMapper
import com.symerex.client.util.StringUtils as AccessibilityTextJoiner
import rx.Observable
import rx.internal.operators.EmptyObservableHolder

class UpcomingProgramBatchFetcher(
    private val scheduledEpisodesModel: ScheduledEpisodesModel
): Function1<List<String?>, Observable<*>> {
    /**
     * concatMap runs chunk requests one after another, keeping their order: 250 ids make requests
     * of 100, 100 and 50; an empty list emits nothing.
     */
    override fun invoke(programIds: List<String?>): Observable<*> =
        if (programIds.isNotEmpty()) programIds.chunked(100)
            .let { subListOfProgramIds ->
                Observable.from(subListOfProgramIds)
                    .concatMap { ids -> scheduledEpisodesModel.programApi.getProgramByIds(AccessibilityTextJoiner.join(ids)) }
                    .flatMap { response -> Observable.from(response.programs) }
                    .map { ContentDataMapper.fromProgram(it) }
            }
        else EmptyObservableHolder.instance<Any>()
}
