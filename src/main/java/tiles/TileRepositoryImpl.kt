package tiles

import app.events.dispatch.DispatchAdapter
import com.symerex.client.connect.core.aggregator.rest.AggregatorAPI
import com.symerex.client.connect.core.aggregator.rest.AggregatorTileListResponse
import com.symerex.client.connect.core.util.ClientUtils
import com.symerex.client.connect.core.util.QueryParams
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.schedulers.Schedulers
import java.net.URLDecoder

/**
 * [TileRepository] over the aggregator backend. A tile list is loaded page by page through
 * [AggregatorAPI.getTileListV2] (DispatchAdapter follows next_tile_id until the last page), and
 * each page's tile groups are emitted in order.
 */
class TileRepositoryImpl(@JvmField val api: AggregatorAPI) : TileRepository {

    override fun getTileList(tileListId: String): Observable<AggregatorTileListResponse.Tiles> =
        loadScreenTiles(tileListId, QueryParams())

    override fun loadScreenTiles(screenConfig: String, params: QueryParams): Observable<AggregatorTileListResponse.Tiles> =
        Observable.create(DispatchAdapter(params, this, screenConfig, 1))
            .subscribeOn(Schedulers.io())   // the pages are fetched one by one, each awaited (DispatchAdapter kind 1)
            .concatMapIterable { page -> (page as AggregatorTileListResponse).tiles ?: emptyList() }

    /** The single tile with this id (e.g. "avatar-images"). */
    fun getTile(tileId: String): Observable<AggregatorTileListResponse.Tiles> = api.getTile(tileId)

    companion object {
        /** What a tile name loses when it becomes a string key: every char but a-z and 0-9. */
        @JvmField
        val NON_ALPHANUMERIC = Regex("[^a-z0-9]")

        /**
         * The tiles a See All screen shows when its section names no content source
         * (ModuleChildActivity reads them once and leaves an empty list).
         */
        @JvmStatic
        var cachedTiles: List<com.symerex.client.connect.core.datasources.ContentData> = emptyList()
    }

    /** The device parameters that every tile list request carries. */
    object DefaultParams {
        /**
         * Adds the device query (device type, language, platform, in-home status, managed flag,
         * UX mode and, when super-aggregated, the lineup) to params, keeping any value already set.
         */
        @JvmStatic
        fun addDefaultParams(params: QueryParams) {
            for (pair in ClientUtils.buildDeviceQueryString().split('&')) {
                val split = pair.indexOf('=')
                if (split <= 0) {
                    continue
                }
                val key = pair.substring(0, split)
                if (!params.params.containsKey(key)) {
                    params.put(key, URLDecoder.decode(pair.substring(split + 1), "UTF-8"))
                }
            }
        }
    }
}
