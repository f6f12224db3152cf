/*
 * Loads search details. It adds default params, a length of pageSize unless one is present, and
 * the current offset. It then calls the V2 or the older grouped search endpoint, depending on API
 * support. The response is mapped with the offset captured before the call and flattened through
 * BlackoutPipelineFunction. A null request still makes the call, with null params.
 */
package com.symerex.client.connect.core.datasources

import app.blackout.BlackoutPipelineFunction
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.recording.SeriesQueryParams
import com.symerex.client.connect.core.util.ClientUtils
import com.symerex.client.connect.core.util.RequestParamUtils
import com.symerex.client.rest.MobiRestConnector
import io.reactivex.rxjava3.core.Observable
import app.search.DetailsMapper

internal class SearchDetailsDataSource(type: ContentDataSource.Type?, requestClass: Class<SearchParams?>?) : ContentDataSource<SearchParams?>(type, requestClass) {
  override fun load(data: SearchParams?): Observable<ContentData> {
    if (data != null) {
      RequestParamUtils.addDefaults(data.params)
    }
    if (data != null) {
      data!!.putIfAbsent("length", pageSize.toString())
    }
    if (data != null) {
      SeriesQueryParams.putInt(data, "offset", offset)
    }
    val onDemandService = AppManager.getServiceProvider().getOnDemandService()
    val params = data?.params
    // Captured here so the mapper uses the offset the request was built with, even if offset
    // changes before the response arrives.
    val currentOffset = offset
    val cacheTime = MobiRestConnector.CACHE_TIME_DEFAULT
    val v52Supported = ClientUtils.isV52ApiSupported()
    val api = onDemandService.guideApi
    val source = if (v52Supported) api.searchDetailsWithSharedGroupingV2(cacheTime, params)
        else api.searchDetailsWithSharedGrouping(cacheTime, params)
    return source
        .map(DetailsMapper(currentOffset))
        .flatMap(BlackoutPipelineFunction(this, 3) as io.reactivex.rxjava3.functions.Function<Any, Observable<ContentData>>)
  }

  override fun isRefreshable(): Boolean {
    return false
  }
}
