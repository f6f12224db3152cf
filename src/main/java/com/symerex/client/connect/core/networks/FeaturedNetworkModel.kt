/*
 * Serves one network's screen by forwarding module sections to a tile aggregator built for the
 * same network and screen, and loads that network's own details separately. loadNetworkDetails
 * gets a module model from the app component, asks a NetworkDetailsSource for this one network id,
 * and maps the first NetworkData it returns into ContentData.
 */
package com.symerex.client.connect.core.networks

import aggregator.AggregatorModel
import android.content.Context
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.datasources.ContentDataMapper
import com.symerex.client.connect.core.modules.models.ModuleModel
import com.symerex.client.rest.data.NetworkData
import com.symerex.client.util.StringUtils
import injection.AppComponents
import moduledata.ModuleData
import rx.Observable
import rx.Single
import rx.internal.util.ScalarSynchronousSingle

class FeaturedNetworkModel(
  aggregatorModel: AggregatorModel, context: Context, private val networkId: String, screenId: String
) : ModuleModel {
  private val networkAggregator = NetworkAggregatorModuleModel(aggregatorModel, context, networkId, screenId)

  override fun fetchSections(vararg sections: String): Observable<ModuleData> {
    return networkAggregator.fetchSections(*sections)
  }

  fun loadNetworkDetails(): Single<ContentData> {
    // The cast throws ClassCastException if the app component is not AppComponents.Impl.
    val moduleModel = (AppManager.instance.component as AppComponents.Impl).moduleModelProvider.get()
    // Always holds exactly one id, this model's network.
    val networkIds = arrayListOf(networkId)
    val networks: Single<List<NetworkData>> = if (StringUtils.isEmpty(networkIds)) {
      ScalarSynchronousSingle.create(ArrayList())
    } else {
      Single.b(NetworkDetailsSource(0, moduleModel, networkIds))
    }
    // Only the first network is mapped, matching the single id requested.
    return networks
      .map { result -> result[0] }
      .map { networkData -> ContentDataMapper.fromNetworkData(networkData) }
  }
}
