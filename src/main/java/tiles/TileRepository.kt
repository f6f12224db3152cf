package tiles

import com.symerex.client.connect.core.aggregator.rest.AggregatorTileListResponse
import com.symerex.client.connect.core.util.QueryParams
import io.reactivex.rxjava3.core.Observable

/**
 * The aggregator's tile lists, as the section loaders read them: each emitted item is one tile
 * group (a rail) of the list.
 */
interface TileRepository {
    /** The tile groups of the tile list with this id (e.g. the homepage's "ih" or "ooh" list). */
    fun getTileList(tileListId: String): Observable<AggregatorTileListResponse.Tiles>

    /** The tile groups of a screen configuration, asked for with the given query parameters. */
    fun loadScreenTiles(screenConfig: String, params: QueryParams): Observable<AggregatorTileListResponse.Tiles>
}
