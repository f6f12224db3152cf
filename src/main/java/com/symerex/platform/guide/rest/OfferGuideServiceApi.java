/*
 * Retrofit interface that looks up SKUs for a single channel, whose ID fills the media_id path
 * segment; the second overload also sends an x-app-options header.
 */
package com.symerex.platform.guide.rest;

import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.Path;

import rx.Observable;

public interface OfferGuideServiceApi {

    @Headers("Content-Type:application/json")
    @GET("guide/v5/asset/channel/{media_id}.json")
    Observable<Object> getSkusForChannel(@Path("media_id") String channelID);

    /**
     * Same request as the overload above, plus the optionsHeader value sent as x-app-options.
     */
    @Headers("Content-Type:application/json")
    @GET("guide/v5/asset/channel/{media_id}.json")
    Observable<Object> getSkusForChannel(@Header("x-app-options") String optionsHeader,
                                         @Path("media_id") String channelID);
}
