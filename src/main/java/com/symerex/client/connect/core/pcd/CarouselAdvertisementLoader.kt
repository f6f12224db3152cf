package com.symerex.client.connect.core.pcd

import com.symerex.client.rest.data.Carousel
import app.carousel.CarouselEvent
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Observable

/*
 * CarouselAdvertisementLoader builds the advertisement carousel data
 * from the advertisements found in the content of a carousel.
 */
class CarouselAdvertisementLoader(private val carousel: Carousel) : CarouselEvent {

    /**
     * Both must be set before load, which reads them and otherwise throws
     * UninitializedPropertyAccessException.
     */
    lateinit var contentId: String
    lateinit var contentTitle: String
    var contentItem: PCDCarouselData? = null

    override fun load(): Completable {
        val advertisements = carousel.contentList.mapNotNull {
            it.advertisement
        }
        // adRefreshRate must be a numeric string; a missing value means 0.
        val adRefreshRate = (carousel.metadata["adRefreshRate"] as String?)?.toInt() ?: 0
        val carouselAge = carousel.cacheMaxAge ?: 0
        contentItem = PCDCarouselData(
            contentType = PCDConstants.PCDContentType.ADVERTISEMENT,
            id = contentId,
            title = contentTitle,
            template = carousel.name,
            path = carousel.path,
            adDataList = advertisements,
            cacheMaxAge = carouselAge,
            adRefreshRate = adRefreshRate
        )
        // contentItem is already built when this is called, and the returned Completable only
        // signals completion.
        return Observable.just(Unit).ignoreElements()
    }

}
