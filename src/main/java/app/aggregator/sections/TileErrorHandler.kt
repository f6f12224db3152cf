/*
 * Serves as the onErrorResumeNext function for one tile group's load. It logs that group's name
 * and query along with the error message, then ends only that group's stream with no items.
 */
package app.aggregator.sections

import io.reactivex.rxjava3.core.Observable as Observable2
import com.symerex.client.connect.core.aggregator.rest.AggregatorTileListResponse
import com.symerex.client.connect.core.log.AppLogger
import io.reactivex.rxjava3.functions.Function as Function2
/**
 * Rx error handler. Logs Tile name and query which triggered an error.
 */
class TileErrorHandler<T, R : Any>(private val tiles: AggregatorTileListResponse.Tiles) :
    Function2<Throwable, Observable2<R>> {
    override fun apply(err: Throwable): Observable2<R> {
        AppLogger.getInstance()
            .error(SectionLoader.LOG_TAG, "Error Loading: %s query: %s error: %s", tiles.tile_name, tiles.tile_query, err.localizedMessage)
        return Observable2.empty()
    }

}
