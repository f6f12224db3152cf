/*
 * Wraps a PCD-supplied carousel as a CarouselEvent whose items come from the carousel's own
 * content list. The constructor maps that list to ContentData. load() then resolves shared
 * references one item at a time and swaps the resolved list into items, so items holds resolved
 * data only after load() completes. An empty items list makes load() fail, and PcdStepFunction
 * turns that failure into an empty result.
 */
package com.symerex.client.connect.core.pcd

import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Observable
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.datasources.ChannelIdQuery
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.datasources.ContentDataMapper
import com.symerex.client.connect.core.datasources.ContentDataSource
import com.symerex.client.connect.core.datasources.ContentDataSourceFactory
import com.symerex.client.connect.core.media.MediaPlaybackHelper
import com.symerex.client.rest.data.Carousel
import com.symerex.client.util.StringUtils
import com.symerex.client.util.TimeUtils
import io.reactivex.rxjava3.functions.Function
import app.carousel.CarouselEvent

internal class CarouselSection(val carousel: Carousel) :
    CarouselEvent {

    /**
     * key and template are set by PcdStepFunction after construction and stay null until then.
     */
    var key: String? = null
    var template: String? = null
    var items: List<ContentData>

    init {
        val list = ArrayList<ContentData>()

        val now = TimeUtils.now()
        // VOD availability is checked once, so every item in this carousel is mapped with the same
        // answer.
        val includeVod = MediaPlaybackHelper.isVodAvailableNow()
        for (content in carousel.contentList) {
            val program = content.programData
            // A program that has ended (now at or past end_time) is dropped unless catch-up is
            // enabled. Items that the mapper turns into null are dropped as well.
            if (program != null && now >= program.end_time && !program.is_catchup_enabled) {
                continue // skip this item
            }
            val data = ContentDataMapper.toContentData(content, includeVod)
            if (data != null) {
                list.add(data)
            }
        }
        items = list
    }

    override fun load(): Completable {
        if (StringUtils.isNotEmpty(items)) {
            // concatMap keeps item order and waits for each resolution before the next. items is
            // replaced once, with the whole resolved list, and the Completable finishes after that
            // list is stored.
            return Observable.fromIterable(items)
                .map(IdentityMapper)
                .concatMap(SharedRefResolver)
                .toList()
                .toObservable()
                .doOnNext { items = it }
                .ignoreElements()
        } else {
            return Completable
                .error(RuntimeException("PCD carousel has no items. Possibly due to filtering"))
        }
    }

    override fun toString(): String {
        return "PCD Screen Carousel = ${carousel.name}"
    }

    object IdentityMapper : Function<ContentData, ContentData> {
        override fun apply(t: ContentData): ContentData {
            return t
        }
    }

    object SharedRefResolver : Function<ContentData, Observable<ContentData>> {
        override fun apply(data: ContentData): Observable<ContentData> {
            // Only a shared_ref item with neither primary nor secondary details is fetched again.
            // Whatever the SHARED_REF_DETAILS source emits takes its place, so zero emissions drop
            // the item and several emissions add items.
            if ("shared_ref" == data.refType &&
                StringUtils.isEmpty(data.getPrimaryDetails()) &&
                StringUtils.isEmpty(data.getSecondaryDetails())
            ) {
                val detailsDS = ContentDataSourceFactory
                    .createSource(ContentDataSource.Type.SHARED_REF_DETAILS)
                @Suppress("UNCHECKED_CAST")
                return detailsDS.fetch(
                    ChannelIdQuery(
                        data.id,
                        AppManager.getDependencies().getAccountId(), false
                    )
                ) as Observable<ContentData>
            }
            return Observable.just(data)
        }

    }
}
