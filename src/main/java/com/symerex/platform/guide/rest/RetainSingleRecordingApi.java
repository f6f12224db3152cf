/*
 * Builds a Retrofit PUT that sends a batch of single-recording retain requests for one profile,
 * plus an overload that takes an x-app-options header first. Unlike the recording endpoints
 * elsewhere in this package, its path has no provider segment.
 */
package com.symerex.platform.guide.rest;

import com.symerex.platform.guide.dto.RetainSingleRecordingRequests;

import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.PUT;
import retrofit2.http.Path;

import rx.Observable;

public interface RetainSingleRecordingApi {

  /**
   * retainRequests must be non-null, or Retrofit throws before sending anything.
   */
  @PUT("guide/v5.1/recording/{carrierproductversion}/{profile_id}/single/retain.json")
  @Headers("Content-Type:application/json")
  Observable<Object> retainSingleRecordings(@Path("profile_id") String profileId,
      @Header("Authorization") String accessToken,
      @Body RetainSingleRecordingRequests retainRequests);

  @PUT("guide/v5.1/recording/{carrierproductversion}/{profile_id}/single/retain.json")
  @Headers("Content-Type:application/json")
  Observable<Object> retainSingleRecordings(@Header("x-app-options") String appOptions,
      @Path("profile_id") String profileId,
      @Header("Authorization") String accessToken,
      @Body RetainSingleRecordingRequests retainRequests);

}
