package com.symerex.platform.guide.rest;

import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.Path;
import retrofit2.http.Query;

import rx.Observable;

/**
 * Lineup endpoint provide access to channels, programs and assets
 *
 */
public interface LineupEndpointApi {

    /**
     * Fetches the lineup starting with the first program index in 24hrs window,
     * if not provided otherwise.
     *
     * @param guideProvider provider string
     * @param guideSource frontend or adobe
     * @param resourceId
     * @param inventoryIds channel id
     * @param offset
     * @param length
     * @param regions
     * @return
     */
    @Headers("Content-Type:application/json")
    @GET("guide/v5/lineup/{carrierproductversion}/{guide_provider}/{guideSource}/{resourceId}.json")
    Observable<Object> fetchLineupForResource(
                            @Path("guide_provider") String guideProvider,
                            @Path("guideSource") String guideSource,
                            @Path("resourceId") String resourceId,
                            @Query("inventory_ids") String inventoryIds,
                            @Query("offset") String offset,
                            @Query("length") String length,
                            @Query("regions") String regions);

    /**
     * Same request as the form above with the x-app-options header first; a null header is left
     * off, so the two forms differ only when a value is given. Path and query keys match
     * FrontendApi.fetchLineupForResource.
     */
    @Headers("Content-Type:application/json")
    @GET("guide/v5/lineup/{carrierproductversion}/{guide_provider}/{guideSource}/{resourceId}.json")
    Observable<Object> fetchLineupForResource(@Header("x-app-options") String optionsHeader,
                            @Path("guide_provider") String guideProvider,
                            @Path("guideSource") String guideSource,
                            @Path("resourceId") String resourceId,
                            @Query("inventory_ids") String inventoryIds,
                            @Query("offset") String offset,
                            @Query("length") String length,
                            @Query("regions") String regions);


    /**
     * Fetches details about given networks.
     *
     * @param guideProvider provider string
     * @param networkID network attribute
     * @return
     */
    @Headers("Content-Type:application/json")
    @GET("guide/v5/lineup/{carrierproductversion}/{guide_provider}/network.json")
    Observable<Object> getNetworkDetails(
                            @Path("guide_provider") String guideProvider,
                            @Query("networks") String networkID);

    /**
     * Overload of getNetworkDetails with x-app-options; the request is the same as
     * FrontendApi.getNetworkDetails.
     */
    @Headers("Content-Type:application/json")
    @GET("guide/v5/lineup/{carrierproductversion}/{guide_provider}/network.json")
    Observable<Object> getNetworkDetails(@Header("x-app-options") String optionsHeader,
                            @Path("guide_provider") String guideProvider,
                            @Query("networks") String networkID);
    /**
     * Calls the asset listing api
     * @param guideProvider provider string
     * @param seriesIds comma seperated series ids
     * @param includeChildren flag to determine if caller want to include children info also
     * @return
     */
    @Headers("Content-Type:application/json")
    @GET("guide/v5/lineup/{carrierproductversion}/{guide_provider}/ondemand/series.json")
    Observable<Object> getSeriesDetails(
                            @Path("guide_provider") String guideProvider,
                            @Query("series_ids") String seriesIds,
                            @Query("include_children") Boolean includeChildren);
    /**
     * Overload of getSeriesDetails with x-app-options. Despite the shared name, this calls the
     * provider-scoped v5 ondemand/series.json, matching FrontendApi.getSeriesDetailsForProvider,
     * not FrontendApi.getSeriesDetails on v5.1.
     */
    @Headers("Content-Type:application/json")
    @GET("guide/v5/lineup/{carrierproductversion}/{guide_provider}/ondemand/series.json")
    Observable<Object> getSeriesDetails(@Header("x-app-options") String optionsHeader,
                            @Path("guide_provider") String guideProvider,
                            @Query("series_ids") String seriesIds,
                            @Query("include_children") Boolean includeChildren);

    /**
     * Calls the asset listing api
     * @param guideProvider provider string
     * @param inventoryID comma seperated inventory ids
     * @return
     */
    @Headers("Content-Type:application/json")
    @GET("guide/v5/lineup/{carrierproductversion}/{guide_provider}/ondemand/inventories.json")
    Observable<Object> getOnDemandLineup(
                            @Path("guide_provider") String guideProvider,
                            @Query("inventory_ids") String inventoryID,
                            @Query("offset") String offset,
                            @Query("length") String length);

    /**
     * Overload of getOnDemandLineup with x-app-options. offset and length are passed through as
     * text and omitted when null.
     */
    @Headers("Content-Type:application/json")
    @GET("guide/v5/lineup/{carrierproductversion}/{guide_provider}/ondemand/inventories.json")
    Observable<Object> getOnDemandLineup(@Header("x-app-options") String optionsHeader,
                            @Path("guide_provider") String guideProvider,
                            @Query("inventory_ids") String inventoryID,
                            @Query("offset") String offset,
                            @Query("length") String length);
}
