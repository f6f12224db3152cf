package com.symerex.client.connect.tv.hpt.model

import app.ads.carousel.AdErrorFallback
import app.ads.carousel.AdFailureHandler
import app.ads.carousel.AdSuccessHandler
import app.ads.carousel.CarouselAdLoader
import app.ads.carousel.ForcedCarouselAdLoader
import app.di2.AppComponent
import app.epg.TaskHandler as AggregatorClient
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.log.AppLogger
import com.symerex.client.connect.core.pcd.CarouselAdvertisementLoader
import com.symerex.client.connect.core.pcd.PCDCarouselData
import com.symerex.client.connect.core.util.ClientUtils
import com.symerex.client.connect.tv.hpt.ui.AdDataEvent
import com.symerex.client.connect.tv.hpt.ui.CtaUiModel
import com.symerex.client.rest.data.Advertisement
import com.symerex.client.rest.data.Carousel
import com.symerex.client.util.TimeUtils
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.core.SingleSource
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.functions.Function
import kotlin.jvm.internal.Ref
import kotlin.random.Random

/**
 * The HPT ad carousel of a screen: the carousel it shows ([carouselData], from the screen's ad carousel,
 * CarouselAdvertisementLoader), the last ad event ([adDataEvent]), the load state ([adState]) and the
 * refresh state ([refreshStateHolder], [refreshDisposable]). [requestAds] loads the carousel again from
 * the aggregator (its getCarouselDetails request, as the screen loader sends it) and turns its ads into
 * tiles through app.ads.carousel's loaders and handlers.
 */
class AdDataModel(var carouselData: PCDCarouselData? = null) {

    enum class ADRefreshState { IDLE, REFRESHING }

    var adDataEvent: AdDataEvent? = null
    val adState = AdState()
    val refreshStateHolder = AdRefreshStateHolder()
    var refreshDisposable: Disposable? = null

    /** The correlator sent with the last ad request and logged with its outcome. */
    var correlator = 0L
        private set

    /** The index of the first ad of the next load within the carousel's ads (kept across refreshes). */
    private val adIndex = Ref.IntRef()

    /**
     * Loads the ad carousel again and gives its ad event; a failed load gives an empty event, or with
     * [forced] the last event while its carousel data is still valid (AdErrorFallback).
     */
    @JvmOverloads
    fun requestAds(forced: Boolean = false): Single<AdDataEvent> {
        val current = carouselData
        val requestTime = TimeUtils.elapsedTime()
        if (current == null) {
            return Single.just(createAdDataEvent(emptyList<Any>(), requestTime, -1, -1))
        }
        refreshStateHolder.state = ADRefreshState.REFRESHING
        correlator = Random.nextLong(1L, Long.MAX_VALUE)
        val cacheAge = current.cacheMaxAge.toLong()
        val loader: Function<Any, Any> = if (forced) {
            ForcedCarouselAdLoader<Any, Any>(this, requestTime, adIndex, cacheAge)
        } else {
            CarouselAdLoader<Any, Any>(this, requestTime, adIndex, cacheAge)
        }
        val fallback: Function<Any, Any> = if (forced) {
            AdErrorFallback<Any, Any>(this, requestTime)
        } else {
            AdFailureHandler<Any, Any>(this, requestTime)
        }
        return Single.fromCallable { fetchCarousel(current) }
            .flatMap { loader.apply(it) as SingleSource<AdDataEvent> }
            .onErrorReturn { fallback.apply(it) as AdDataEvent }
    }

    /** The ad carousel as the aggregator gives it now, in the carousel data the screen built from it. */
    private fun fetchCarousel(current: PCDCarouselData): PCDCarouselData {
        val services = AggregatorClient(10)
        val appComponent = AppManager.getDependencyProvider() as AppComponent
        val queryMap = hashMapOf("correlator" to correlator.toString())
        val carousel = services.api.getCarouselDetails(
            services.profileManager.activeProfileId,
            current.template,
            appComponent.account.naId!!,
            ClientUtils.getLocationId(),
            queryMap
        ).blockingFirst()
        val loader = CarouselAdvertisementLoader(carousel as Carousel)
        loader.contentId = current.id
        loader.contentTitle = current.title
        loader.load().blockingAwait()
        return loader.contentItem!!
    }

    /**
     * Turns the ads of [pcd] into tiles, from the ad at [adIndex] on, and gives the ad event of the valid
     * ones (AdSuccessHandler). A tile is valid once its hero image loaded (CtaUiModel.isValid).
     */
    fun loadCarouselAds(pcd: PCDCarouselData, forced: Boolean, requestTime: Long, adIndex: Int, cacheAge: Long): Single<AdDataEvent> {
        val received = pcd.adDataList
        val first = if (adIndex in received.indices) adIndex else 0
        val candidates: List<Advertisement> = received.drop(first).filter { it.lineItemId.isNotEmpty() }
        val tiles = candidates.mapIndexed { position, ad ->
            CtaUiModel(ad, position + 1, null).also { it.adIndex = received.indexOf(ad) }
        }
        AppLogger.getInstance().log(TAG, "Loaded ${received.size} ads (forced $forced, cache age $cacheAge)")
        val success = AdSuccessHandler<Any, Any>(
            this, correlator, pcd, requestTime, received, candidates,
            first == 0, TimeUtils.elapsedTime(), if (forced) 1 else 0
        )
        return Single.just<Any>(tiles).map {
            (success.apply(it) as AdDataEvent).also { event ->
                event.payload = if (pcd.adRefreshRate > 0) pcd.path else null
            }
        }
    }

    /** An ad event of [items] (CtaUiModel) loaded at [loadTime]; no cache age or refresh rate (-1) gives no refresh. */
    fun createAdDataEvent(items: List<Any>, loadTime: Long, cacheMaxAge: Int, adRefreshRate: Int): AdDataEvent {
        val event = AdDataEvent(items.filterIsInstance<CtaUiModel>())
        event.payload = if (adRefreshRate > 0 && cacheMaxAge != 0) carouselData?.path else null
        AppLogger.getInstance().log(TAG, "Ad event of ${event.items.size} ads at $loadTime")
        return event
    }

    /** Logs a failed ad load; [fallback] tells whether the last ads may still be shown. */
    fun onAdLoadError(throwable: Throwable, fallback: Boolean, requestTime: Long) {
        refreshStateHolder.state = ADRefreshState.IDLE
        AppLogger.getInstance().error(
            TAG,
            "HPT ad load failed after ${TimeUtils.elapsedTime() - requestTime} ms (fallback $fallback): $throwable"
        )
    }

    /** True while [data] is an ad carousel whose cache age has not run out since the last valid load. */
    fun isCarouselDataValid(data: PCDCarouselData?): Boolean {
        if (data == null || data.adDataList.isEmpty()) return false
        if (data.cacheMaxAge <= 0) return true
        return TimeUtils.elapsedTime() - adState.lastLoadTime < data.cacheMaxAge * 1000L
    }

    /** Forgets the shown ads and the load state. */
    fun clear() {
        adDataEvent = null
        adState.resultState = AdResultState.NONE
        adState.lastLoadTime = -1L
    }

    companion object {
        const val TAG = "AdDataModel"
    }
}
