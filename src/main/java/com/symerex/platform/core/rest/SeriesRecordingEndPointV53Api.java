/*
 * Declares the Retrofit v5.3 endpoint that returns a profile's series recording detail, in a plain
 * form and a form with a leading x-app-options header. The reply is typed as Object, so no series
 * DTO is produced, and unlike the recents calls no x-symerex-sid header is sent.
 */
package com.symerex.platform.core.rest;

import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.Path;

import rx.Observable;

/**
 * Used To provide a list of series recordings; full series recording metadata
 */
public interface SeriesRecordingEndPointV53Api {


    @GET("core/v5.3/recording/{carrierproductversion}/seriesRecordings/{profile_id}/detail.json")
    @Headers({
        "Content-Type:application/json"
    })
    Observable<Object> getSeriesRecordings(
        @Path("profile_id") String profileId,
        @Header("Authorization") String authorization
    );
    @GET("core/v5.3/recording/{carrierproductversion}/seriesRecordings/{profile_id}/detail.json")
    @Headers({
        "Content-Type:application/json"
    })
    Observable<Object> getSeriesRecordings(@Header("x-app-options") String xAppOptions,
        @Path("profile_id") String profileId,
        @Header("Authorization") String authorization);
}
