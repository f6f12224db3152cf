/*
 * Declares the v5.2 shared-reference details lookup for Retrofit. It takes regions and
 * shared_ref_ids as text, plus two Boolean flags and metadata_root_ids, with a second overload
 * that also sends an x-app-options header. The response body comes back untyped, as an Observable
 * of Object.
 */
package com.symerex.platform.guide.rest;

import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.Query;

import rx.Observable;

public interface SharedRefEndpointApi {
    /**
     * Boolean flags become true or false in the query, while a null flag or string omits that
     * parameter entirely.
     */
    @GET("guide/v5.2/lineup/{carrierproductversion}/shared_ref/details.json")
    @Headers({
            "Content-Type:application/json"
    })
    Observable<Object> getSharedRefDetails(@Query("regions") String regions,
                                           @Query("shared_ref_ids") String sharedRefIds,
                                           @Query("include_assets") Boolean includeAssets,
                                           @Query("include_ovd") Boolean includeOvd,
                                           @Query("metadata_root_ids") String metadataRootIds);

    @GET("guide/v5.2/lineup/{carrierproductversion}/shared_ref/details.json")
    @Headers({
            "Content-Type:application/json"
    })
    Observable<Object> getSharedRefDetails(@Header("x-app-options") String appOptions, 
                                           @Query("regions") String regions,
                                           @Query("shared_ref_ids") String sharedRefIds,
                                           @Query("include_assets") Boolean includeAssets,
                                           @Query("include_ovd") Boolean includeOvd,
                                           @Query("metadata_root_ids") String metadataRootIds);
}
