package com.symerex.client.connect.core.aggregator.rest;

import java.util.Map;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Single;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

/**
 * The aggregator backend: tile lists (the rails of the home and marketing screens) and the
 * episodes that series recordings have scheduled. As in the other REST interfaces,
 * {carrierproductversion} is left for the client's interceptors.
 */
public interface AggregatorAPI {

    String TILES = "aggregator/v1/tiles/{carrierproductversion}";

    /** The app's featured screen: its rails in one answer. */
    @GET(TILES + "/featured.json")
    Observable<AggregatorTileListResponse> getFeatured();

    /** The rails of the app's featured screen, one by one (AggregatorDataSource gathers them). */
    default Observable<AggregatorTileListResponse.Tiles> getTiles() {
        return getFeatured().flatMapIterable(response -> response.tiles);
    }

    @GET(TILES + "/tile/{tile_id}.json")
    Observable<AggregatorTileListResponse.Tiles> getTile(@Path("tile_id") String tileId);

    /** The tile of a display location (e.g. "epg_data") for a config, with the device's query. */
    @GET(TILES + "/{location}/{config_id}.json")
    Observable<AggregatorTileListResponse.Tiles> getTile(@Path("location") String location,
                                                         @Path("config_id") String configId,
                                                         @Query("q") String query);

    /** One page of a tile list; the answer's next_tile_id asks for the next page. */
    @GET("aggregator/v2/tile_lists/{carrierproductversion}/{tile_list_id}.json")
    Observable<AggregatorTileListResponse> getTileListV2(@Path("tile_list_id") String tileListId,
                                                         @QueryMap Map<String, String> params);

    @GET("aggregator/v1/recordings/{carrierproductversion}/{profile_id}/scheduled_episodes.json")
    Single<ScheduledEpisodesResponse> getScheduledSeriesRecordingEpisodes(@Path("profile_id") String profileId,
                                                                          @Header("Authorization") String authorization,
                                                                          @Query("series_ids") String seriesIds,
                                                                          @Query("offer_ids") String offerIds);
}
