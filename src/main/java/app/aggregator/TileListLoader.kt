package app.aggregator

import android.content.Context
import com.symerex.client.connect.core.aggregator.rest.AggregatorTileListResponse
import io.reactivex.rxjava3.core.Observable
import tiles.TileRepository

/**
 * Loads the tile list of an aggregator screen (AggregatorTileLoader is one);
 * app.dispatch4.ResultMapper kind 5 turns its answers into the tiles, with localized names.
 */
interface TileListLoader {
    fun fetchTiles(aggregatorModel: TileRepository, context: Context): Observable<AggregatorTileListResponse.Tiles>
}
