package com.symerex.platform.guide.rest;

import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.Path;
import retrofit2.http.Query;

import rx.Observable;

/**
 * Both overloads build the same request; one also sends the x-app-options header. All program and
 * channel pairs go in one program_ids query value, so two programs on one channel are sent as
 * "p1|c1,p2|c1". The guide provider fills the {guide-provider} path segment. The response is left
 * as an untyped Object for the caller to interpret.
 */
public interface CatchupEndPointApi {

    /**
     * API to get catchup details. It returns video qualities, advertisements and DRM details.
     *
     * @param xAppOptions         The x-app-options standard header.
     * @param guideProvider       The guide provider key. e.g - for tv its tv, from CM config.
     * @param channelProgramPairs The comma separate value of the program id pair followed by a pipe. This represents
     *                            program for which catch-up details are requested.
     *                            Format - program_ids=program_id1|channel_id,program_id2|channel_id...
     * @return Observable contains the JSON response.
     */
    @GET("guide/v5/recording/{carrierproductversion}/{guide-provider}/catchup/recording_details.json")
    @Headers("Content-Type:application/json")
    Observable<Object> getCatchupDetails(@Header("x-app-options") String xAppOptions,
                                         @Path("guide-provider") String guideProvider,
                                         @Query("program_ids") String channelProgramPairs);

    /**
     * API to get catchup details. It returns video qualities, advertisements and DRM details.
     *
     * @param guideProvider       The guide provider key. e.g - for tv its tv, from CM config.
     * @param channelProgramPairs The comma separate value of the program id pair followed by a pipe. This represents
     *                            program for which catch-up details are requested.
     *                            Format - program_ids=program_id1|channel_id,program_id2|channel_id...
     * @return Observable contains the JSON response.
     */
    @GET("guide/v5/recording/{carrierproductversion}/{guide-provider}/catchup/recording_details.json")
    @Headers("Content-Type:application/json")
    Observable<Object> getCatchupDetails(@Path("guide-provider") String guideProvider,
                                         @Query("program_ids") String channelProgramPairs);

}
