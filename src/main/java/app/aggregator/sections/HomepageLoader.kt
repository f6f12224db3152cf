package app.aggregator.sections

import android.content.Context
import io.reactivex.rxjava3.core.Observable as Observable2
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.aggregator.rest.AggregatorTileListResponse
import com.symerex.client.connect.core.util.ClientUtils
import tiles.TileRepository

/**
 * Loads the tile sections of the default homepage.
 */
class HomepageLoader(aggregatorModel: TileRepository, context: Context) :
    SectionLoader(aggregatorModel, context) {
    /**
     * @return Provides a listing of all tiles to load for the default homepage.
     */
    override fun fetchTiles(
        aggregatorModel: TileRepository,
        context: Context
    ): Observable2<AggregatorTileListResponse.Tiles> {
        val homepageName = AppManager.dependencies.getClientConfig().getJsonObject("homepage_v2")

        var queryKey: String? = null
        // An absent or empty "homepage_v2" config leaves the key null, so the tile list is
        // requested with an empty string.
        if (homepageName != null && homepageName.length() > 0) {
            // Out-of-home users read the "ooh" entry and in-home users the "ih" entry.
            val queryName =
                if (ClientUtils.isUserOutOfHome) "ooh" else "ih"
            queryKey = homepageName.optString(queryName)
        }
        // Send request
        return aggregatorModel.getTileList(queryKey ?: "")
    }
}
