/*
 * Declares the v5.2 series-details lookup as a Retrofit interface with two overloads, the second
 * adding an x-app-options header. Both send series_ids and metadata_root_ids as text and the two
 * flags as Boolean query values.
 */
package com.symerex.platform.guide.rest;

import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.Query;

import rx.Observable;

public interface SearchSeriesDetailsApi {
    /**
     * Boolean arguments are written with toString, so true sends include_children=true. A null
     * Boolean drops that parameter from the URL rather than sending false.
     */
    @GET("guide/v5.2/lineup/{carrierproductversion}/series/details.json")
    @Headers({
            "Content-Type:application/json"
    })
    Observable<Object> searchSeriesDetails(@Query("series_ids") String seriesIds,
                                           @Query("include_children") Boolean includeChildren,
                                           @Query("include_ovd") Boolean includeOvd,
                                           @Query("metadata_root_ids") String metadataRootIds);

    @GET("guide/v5.2/lineup/{carrierproductversion}/series/details.json")
    @Headers({
            "Content-Type:application/json"
    })
    Observable<Object> searchSeriesDetails(@Header("x-app-options") String appOptions, 
                                           @Query("series_ids") String seriesIds,
                                           @Query("include_children") Boolean includeChildren,
                                           @Query("include_ovd") Boolean includeOvd,
                                           @Query("metadata_root_ids") String metadataRootIds);
}
