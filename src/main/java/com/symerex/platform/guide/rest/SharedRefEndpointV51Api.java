/*
 * Declares the v5.1 shared-reference details lookup, which sends regions, shared_ref_ids and an
 * include_assets flag, with an overload that adds an x-app-options header. Unlike the v5.2 form,
 * it has no include_ovd or metadata_root_ids parameters.
 */
package com.symerex.platform.guide.rest;

import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.Query;

import rx.Observable;

public interface SharedRefEndpointV51Api {
    /**
     * A null includeAssets leaves the flag out of the URL rather than sending false.
     */
    @GET("guide/v5.1/lineup/{carrierproductversion}/shared_ref/details.json")
    @Headers({
            "Content-Type:application/json"
    })
    Observable<Object> getSharedRefDetails(@Query("regions") String regions,
                                           @Query("shared_ref_ids") String sharedRefIds,
                                           @Query("include_assets") Boolean includeAssets);

    @GET("guide/v5.1/lineup/{carrierproductversion}/shared_ref/details.json")
    @Headers({
            "Content-Type:application/json"
    })
    Observable<Object> getSharedRefDetails(@Header("x-app-options") String appOptions, 
                                           @Query("regions") String regions,
                                           @Query("shared_ref_ids") String sharedRefIds,
                                           @Query("include_assets") Boolean includeAssets);
}
