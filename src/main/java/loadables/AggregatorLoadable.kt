package loadables

import app.carousel.CarouselEvent
import com.symerex.client.connect.core.aggregator.rest.AggregatorTileListResponse
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.datasources.ContentDataMapper
import io.reactivex.rxjava3.core.Completable

/**
 * An aggregator section whose items the aggregator sent with the tile group itself: load() maps
 * each tile item to its ContentData, in order, into [contentDataList]. [category] keys the
 * section's tile group, [template] is its display template.
 */
class AggregatorLoadable(@JvmField val tiles: AggregatorTileListResponse.Tiles) : CarouselEvent {

    @JvmField
    var category: String? = null

    @JvmField
    var template: String? = null

    @JvmField
    var contentDataList: List<ContentData> = emptyList()

    override fun load(): Completable = Completable.fromAction {
        contentDataList = (tiles.tile_items ?: emptyList()).map { ContentDataMapper.fromTile(it) }
    }
}
