package com.symerex.client.connect.core.media.postroll

import rx.Observable

/**
 * Emits every item of the given list through an [Observable].
 */
internal object NextEpisodeLoaderGetNextProgramVodEpisode1 : (List<*>) -> Observable<*> {
    /**
     * Each list element becomes one emission, in list order; an empty list completes without
     * emitting.
     */
    override fun invoke(iterable: List<*>): Observable<*> = Observable.from(iterable)
}
