/*
 * Pages provider networks in two phases. With no names yet, load fetches the provider-networks
 * facets for the user's preferred regions, and ProviderNetworkFetcher fills providerNames and
 * returns the first batch of up to 30. Once names exist, each load searches the next 30 names from
 * offset while hasMore holds, and emits nothing otherwise.
 */
package com.symerex.client.connect.core.datasources

import app.blackout.BlackoutSourceFunction
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.ondemand.SearchRequest
import com.symerex.client.connect.core.util.RequestParamUtils
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.internal.operators.mixed.SingleFlatMapObservable

class SearchNetworkDataSource : ContentDataSource<SearchRequest?>(ContentDataSource.Type.SEARCH_NETWORK, SearchRequest::class.java) {
  /**
   * Filled by ProviderNetworkFetcher; load checks whether it is empty to choose the phase.
   */
  @JvmField
  val providerNames: ArrayList<String> = ArrayList()

  override fun load(data: SearchRequest?): Observable<ContentData> {
    val source: Observable<ContentData>
    if (data != null) {
      RequestParamUtils.addDefaults(data.params)
    }
    source = if (providerNames.isEmpty()) {
      val onDemandService = AppManager.getServiceProvider().getOnDemandService()
      // Because of the !!, a first load with a null request throws.
      data!!.setRegion(AppManager.getDependencyProvider().getEpgDmaManager().getPreferredUserRegionsCsv())
      onDemandService.getFacets(data).map { it.navigators.orEmpty() }.flatMap(ProviderNetworkFetcher(this))
    } else {
      if (hasMore) {
        SingleFlatMapObservable(
            AppManager.getServiceProvider()
                .getSearchService()
                .searchNetworks(
                    providerNames.subList(offset, Math.min((offset + 30).toDouble(), providerNames.size.toDouble()).toInt())
                ),
            BlackoutSourceFunction(this, 1) as io.reactivex.rxjava3.functions.Function<Any, Observable<ContentData>>
        )
      } else {
        Observable.empty()
      }
    }
    return source
  }

  override fun buildRequest(): SearchRequest {
    val request: SearchRequest = SearchRequest()
    request.appendParam(
        "facets", SearchRequest.Facet.PROVIDER_NETWORKS.value
    )
    return request
  }

  override fun isRefreshable(): Boolean {
    return false
  }
}
