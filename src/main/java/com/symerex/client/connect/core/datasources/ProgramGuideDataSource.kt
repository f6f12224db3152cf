/*
 * Searches guide programs in a window starting five days from now, for the national region plus
 * the active profile region. buildRequest sets the time and regions. load adds offer ids, the
 * program ref type, channel-number sorting, 60-item paging from pageOffset and excluded genres,
 * then queries searchDetails on the IO scheduler and maps and filters the results into
 * ContentData. reset returns paging to offset zero.
 */
package com.symerex.client.connect.core.datasources

import app.alerts.SharedDataMapper
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.ondemand.SearchRequest
import com.symerex.client.connect.core.util.ClientUtils
import com.symerex.client.connect.core.util.UserPreferenceUtils
import com.symerex.client.util.StringUtils
import com.symerex.client.util.TimeUtils
import app.di2.AppComponent
import app.dispatch.CallbackDispatcher
import app.dispatch.MultiRoleCallback
import app.resources.LogHelper
import app.dispatch4.ResultMapper

open class ProgramGuideDataSource @JvmOverloads constructor(
    type: ContentDataSource.Type?,
    searchRequestClass: Class<SearchRequest>? = SearchRequest::class.java
) :
    ContentDataSource<SearchRequest>(type, searchRequestClass) {

    @JvmField var pageOffset = 0

    override fun isRefreshable(): Boolean =
        false

    override fun buildRequest(): SearchRequest {
        val request = SearchRequest()

        // The window starts five days ahead of the current time, with a timeslice of 3600.
        request.put("start_time", TimeUtils.addDays(5, TimeUtils.currentTime()).toString(), false)
        request.put("timeslice", 3600L.toString(), false)
        request.applyDefaults()
        val dma = AppManager.dependencies.epgDmaManager
        // The element type admits null because the active profile region is added as returned.
        val regions: MutableList<String?> = ArrayList()
        regions.add("national")
        LogHelper.ToastStrings.logStartup()
        regions.add(dma.profileManager.activeProfileRegion)
        // Sorting makes the regions value independent of insertion order.
        val sregions = StringUtils.listToSortedCSV(regions)
        request.put("regions", sregions, false)
        return request
    }

    override fun load(request: SearchRequest): io.reactivex.rxjava3.core.Observable<ContentData> {
        var offerIds: String? = null
        if (!ClientUtils.isShowUnsubscribedContent) {
            val rawOfferIds = UserPreferenceUtils.offerIds
            if (StringUtils.hasItems(rawOfferIds) ) offerIds = StringUtils.join(",",rawOfferIds)
        }
        request.put("offer_ids", offerIds, false)
        request.put("ref_types", "program", false)
        request.setSort("linked_channel_number", "asc")
        // pageOffset is not advanced here; it is a public field changed elsewhere and cleared by
        // reset.
        request.setPaging(pageOffset, 60)
        val excludedGenres = UserPreferenceUtils.excludedGenres
        if (StringUtils.isNotEmpty(excludedGenres)) {
            request.put("exclude_genre", excludedGenres, false)
        }
        LogHelper.ToastStrings.logStartup()

        // Results are flat-mapped, observed, filtered against this source and mapped to
        // ContentData, in that order.
        return (AppManager.dependencyProvider.component as AppComponent)
            .guideApi
            .searchDetails(request.cacheTime, request.params)
            .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
            .flatMap(ResultMapper(this, 8) as io.reactivex.rxjava3.functions.Function<Any, io.reactivex.rxjava3.core.Observable<Any>>)
            .doOnNext(MultiRoleCallback(5))
            .filter(CallbackDispatcher(this, 23))
            .map(SharedDataMapper(15) as io.reactivex.rxjava3.functions.Function<Any, ContentData>)
    }

    override fun reset() {
        // The base state is cleared before the paging offset.
        super.reset()
        pageOffset = 0
    }

}
