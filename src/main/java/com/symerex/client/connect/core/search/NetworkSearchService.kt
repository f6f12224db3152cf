package com.symerex.client.connect.core.search

import com.symerex.client.rest.GuideAPI
import com.symerex.client.rest.data.NetworkData
import io.reactivex.rxjava3.core.Single

/**
 * Looks networks up in the guide's lineup, for the search screens' network results.
 */
class NetworkSearchService(private val guideApi: GuideAPI) {
    /** The lineup's networks among [networks] (as the search facets name them); none asked gives none. */
    fun searchNetworks(networks: List<String>): Single<List<NetworkData>> =
        if (networks.isEmpty()) Single.just(emptyList())
        else guideApi.getNetworks(networks.joinToString(",")).map { it.networks.orEmpty() }

    /** The lineup's network [networkId] (the TV network page's title); none found fails the Single. */
    fun getNetwork(networkId: String): Single<NetworkData> =
        guideApi.getNetworks(networkId).map { response ->
            response.networks.orEmpty().first { it.id == networkId }
        }

    /** [searchNetworks] under the name the provider networks list (ProviderNetworksDataSource) pages by. */
    fun fetchDmaSingles(networks: List<String>): Single<List<NetworkData>> = searchNetworks(networks)
}
