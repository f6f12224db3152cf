package com.symerex.client.connect.core.datasources;

import com.symerex.client.connect.core.aggregator.rest.AggregatorTileListResponse;

import io.reactivex.rxjava3.core.Observable;

import java.util.ArrayList;
import java.util.List;

/**
 * The items of one aggregator tile container (Type.TILE_CONTAINER, made by ContentDataSourceFactory):
 * the request is the container itself, and its tiles are its one page of items.
 */
public final class TileContainerDataSource extends ContentDataSource<AggregatorTileListResponse.Tiles> {

    public TileContainerDataSource() {
        super(Type.TILE_CONTAINER, AggregatorTileListResponse.Tiles.class);
    }

    @Override
    public Observable<ContentData> load(AggregatorTileListResponse.Tiles container) {
        List<ContentData> items = new ArrayList<>();
        if (container.tile_items != null) {
            for (com.symerex.client.connect.core.aggregator.rest.Tile tile : container.tile_items) {
                items.add(ContentDataMapper.fromTile(tile));
            }
        }
        hasMore = false;
        return Observable.fromIterable(items);
    }
}
