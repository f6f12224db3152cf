package app.sections

import android.content.Context
import app.aggregator.sections.SectionLoader
import app.aggregator.tiles.TileSection
import com.symerex.client.connect.core.aggregator.rest.AggregatorTileListResponse
import com.symerex.client.connect.core.util.QueryParams
import io.reactivex.rxjava3.core.Observable
import tiles.TileRepository

/**
 * Loads the sections of a network's screen: the tiles of the screen configuration [screenConfig]
 * for the network [networkRefId] (app.di.AppFactory kind 9).
 */
class ScreenClient(
    aggregatorModel: TileRepository,
    context: Context?,
    val networkRefId: String,
    val screenConfig: String
) : SectionLoader(aggregatorModel, checkNotNull(context)) {

    override fun fetchTiles(aggregatorModel: TileRepository, context: Context): Observable<AggregatorTileListResponse.Tiles> {
        val params = QueryParams()
        params.put("provider_networks", networkRefId)
        return aggregatorModel.loadScreenTiles(screenConfig, params)
    }

    /** The screen's sections (all of them when no ids are given), as [loadSections] emits them. */
    fun fetchSections(vararg sections: String): Observable<TileSection> = loadSections(*sections)
}
