/*
 * Combines a carousel with its screen's filter carousels into one ordered stream. Filters named in
 * the screen config load on an io thread; each type goes to its loader, and unknown types or null
 * results are skipped. Errors resume through FilterLoadErrorHandler and items pass
 * NonEmptyItemsFilter, then the value follows as a header, then carouselData.
 */
package com.symerex.client.connect.core.pcd

import io.reactivex.rxjava3.core.BackpressureStrategy
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.functions.Function
import io.reactivex.rxjava3.schedulers.Schedulers

class CarouselFilterMapper constructor(
    private val moduleModel: CarouselModuleModel,
    private val filterParams: LinkedHashMap<String, String>,
    private val carouselData: Observable<PCDCarouselData>
) : Function<PCDCarouselData, Observable<PCDCarouselData>> {
    override fun apply(value: PCDCarouselData): Observable<PCDCarouselData> {
        val filterLoader = moduleModel.pcdFilterLoader
        val screenConfigPath = moduleModel.screenConfigPath
        // The loaders run synchronously inside this block, so their blocking work happens on the
        // io scheduler, and BUFFER keeps every emitted carousel.
        val filterCarouselObservable = Flowable.create<PCDCarouselData>({ emitter ->
            // Emit the filter carousels configured for the screen
            filterLoader.loadScreenConfig(screenConfigPath)?.filters?.forEach { pcdFilter ->
                when (pcdFilter.filterType) {
                    "staticFilter" -> filterLoader.loadConfigFilterContent(pcdFilter, filterParams)
                    "dynamicFilter" -> filterLoader.loadApiFilterContent(pcdFilter, filterParams)
                    "2DStaticFilter" -> filterLoader.loadStaticFilterContent(pcdFilter, filterParams)
                    else -> null
                }?.let { emitter.onNext(it) }
            }
            // concatEager moves on to the header only after this completes.
            emitter.onComplete()
        }, BackpressureStrategy.BUFFER)
            .toObservable()
            .subscribeOn(Schedulers.io())
            .onErrorResumeNext(FilterLoadErrorHandler)
            .filter(NonEmptyItemsFilter)

        // With an empty title, no header is emitted.
        val headerCarouselObservable =
            if (value.title.isNotEmpty())
                Observable.just(value)
            else Observable.empty()

        // All three sources are subscribed at once, but their items come out in list order.
        return Observable.concatEager(
            listOf(
                filterCarouselObservable,
                headerCarouselObservable,
                carouselData
            )
        )
    }
}
