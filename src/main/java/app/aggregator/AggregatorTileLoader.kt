/*
 * Builds the tile stream for one aggregator section from a comma-separated offer id list, a
 * provider network id and a screen config name given at construction. fetchTiles returns an empty
 * Observable when no offer ids are set; otherwise it puts the provider network and offer ids into
 * QueryParams and asks the TileRepository passed to it for that screen's tiles.
 */
package app.aggregator

import io.reactivex.rxjava3.core.Observable
import android.content.Context
import com.symerex.client.connect.core.aggregator.rest.AggregatorTileListResponse
import com.symerex.client.vending.VendingManager
import com.symerex.client.connect.core.util.ClientUtils
import com.symerex.client.connect.core.util.QueryParams
import app.aggregator.sections.SectionLoader
import tiles.TileRepository

class AggregatorTileLoader(
    aggregatorModel: TileRepository,
    context: Context,
    val offerIds: String,
    val serviceRefId: String,
    val screenConfig: String
) : SectionLoader(aggregatorModel, context), TileListLoader {

    override fun fetchTiles(
        aggregatorModel: TileRepository,
        context: Context
    ): Observable<AggregatorTileListResponse.Tiles> {

        var offerIds = this.offerIds
        val tilesObs: Observable<AggregatorTileListResponse.Tiles>
        if (offerIds.isNullOrEmpty()) {
            tilesObs = Observable.empty()
        } else {
            val params = QueryParams()
            params.put("provider_networks", serviceRefId)
            if (!(ClientUtils.isShowUnsubscribedContent())) {
                val offerCollection = offerIds.split(",")
                val validChannelsList = VendingManager.getInstance().purchasedOfferIds
                val filteredChannelsMutableList = offerCollection.toMutableList()
                // retainAll keeps the listed order and drops ids not purchased: "a,b,c" with
                // purchases {c,a} becomes "a,c", and with nothing purchased the joined string is
                // empty but is still sent as offer_ids.
                filteredChannelsMutableList.retainAll(validChannelsList)
                offerIds = filteredChannelsMutableList.joinToString(",")

            }
            params.put("offer_ids", offerIds)

            var screenConfig = this.screenConfig
            // An empty screen config falls back to a default screen name chosen by the V2 flag.
            if (screenConfig.length <= 0) {

                if (CoreUtils.useScreenConfigV2())
                    screenConfig = "featured-service-screen-v2"
                else
                    screenConfig = "featured-service-screen"
            }


            tilesObs = aggregatorModel.loadScreenTiles(
                screenConfig,
                params
            )
        }
        return tilesObs
    }

}
