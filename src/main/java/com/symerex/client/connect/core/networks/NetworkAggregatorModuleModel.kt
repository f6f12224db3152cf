/*
 * Specialises the tiles aggregator for one provider network: each fetched module is stamped with
 * that network, and tiles come from a network screen filtered by it. fetchModules wraps the
 * parent's stream, and fetchTileList picks the screen and sends the network as a query parameter.
 */
package com.symerex.client.connect.core.networks

import aggregator.AggregatorModel
import android.content.Context
import com.symerex.client.connect.core.aggregator.rest.AggregatorTileListResponse
import com.symerex.client.connect.core.modules.models.TilesAggregatorModuleModel
import com.symerex.client.connect.core.util.ClientUtils as ChannelUtils
import com.symerex.client.connect.core.util.QueryParams
import moduledata.ModuleData
import rx.Observable

class NetworkAggregatorModuleModel(
  aggregatorModel: AggregatorModel, context: Context, private val providerNetworks: String, private val screenId: String
) : TilesAggregatorModuleModel(aggregatorModel, context) {
  override fun fetchModules(vararg sections: String?): Observable<ModuleData?>? {
    // Null items pass through unchanged; others are changed in place and emitted again.
    return super.fetchModules(*sections).map { data -> data?.mProviderNetworks = providerNetworks; data }
  }

  override fun fetchTileList(
    context: Context, aggregatorModel: AggregatorModel
  ): Observable<AggregatorTileListResponse.Tiles?>? {
    // With no network set, no tiles are emitted and the stream completes at once.
    return if (providerNetworks.isEmpty()) {
      Observable.empty()
    } else {
      val queryParams = QueryParams()
      queryParams.params.put("provider_networks", providerNetworks)
      queryParams.add("provider_networks", providerNetworks)
      // A given screenId wins; if blank, the v2 screen is used when featured v2 is on, otherwise
      // the plain one, e.g. "" with v2 on gives "featured-network-screen-v2".
      val screenId = if (this.screenId.isEmpty() && ChannelUtils.isFeaturedV2Enabled()) {
        "featured-network-screen-v2"
      } else if (this.screenId.isEmpty()) "featured-network-screen" else this.screenId

      aggregatorModel.fetchTiles(screenId, queryParams)
    }
  }
}
