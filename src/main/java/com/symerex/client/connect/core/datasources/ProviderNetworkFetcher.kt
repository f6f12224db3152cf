/*
 * Takes a search's facet navigators and appends the entry names of every provider-networks
 * navigator to the data source's providerNames. It then searches networks for at most the first 30
 * names and maps the result through BlackoutSourceFunction. An empty navigator list yields an
 * empty stream.
 */
package com.symerex.client.connect.core.datasources

import app.blackout.BlackoutSourceFunction
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.ondemand.SearchRequest
import com.symerex.client.rest.data.Navigator
import com.symerex.client.util.StringUtils
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.functions.Function
import io.reactivex.rxjava3.internal.operators.mixed.SingleFlatMapObservable
import java.util.Locale

class ProviderNetworkFetcher(@JvmField val dataSource: SearchNetworkDataSource) : Function<List<Navigator>, Observable<ContentData>> {
  override fun apply(navigators: List<Navigator>): Observable<ContentData> {
    if (!StringUtils.isEmpty(navigators)) {
      for (navigator in navigators) {
        // The name is upper-cased to match Facet constant names. Names with no
        // matching constant are skipped.
        val name = navigator.name.uppercase(Locale.ROOT)
        if (name == SearchRequest.Facet.PROVIDER_NETWORKS.name) {
          for (entry in navigator.entries) {
            // Names accumulate in the data source's shared list, and nothing here clears it.
            dataSource.providerNames.add(entry.name)
          }
        }
      }
      val providerNames = dataSource.providerNames
      return SingleFlatMapObservable(
          AppManager.getServiceProvider()
              .getSearchService()
              .searchNetworks(providerNames.subList(0, Math.min(30.0, providerNames.size.toDouble()).toInt())),
          BlackoutSourceFunction(dataSource, 1) as Function<Any, Observable<ContentData>>
      )
    }
    return Observable.empty()
  }
}
