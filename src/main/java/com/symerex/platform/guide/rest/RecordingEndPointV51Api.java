package com.symerex.platform.guide.rest;

import com.symerex.platform.guide.dto.CreateSeriesRecording;
import com.symerex.platform.guide.dto.UpdateSeriesRecording;

import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

import rx.Observable;

/**
 * v5.1 series recordings all live on one series.json path and differ only by HTTP method: DELETE,
 * POST or PUT. DELETE sends no body; series_id and channel_id go as query keys, and a null one is
 * left out. {carrierproductversion} is unbound here too.
 */
public interface RecordingEndPointV51Api {

  /* Series Recordings*/


  @DELETE("guide/v5.1/recording/{carrierproductversion}/{guide-provider}/{profile_id}/series.json")
  @Headers("Content-Type:application/json")
  Observable<Object> cancelSeriesRecording(@Path("guide-provider") String provider,
                                           @Path("profile_id") String profileId,
                                           @Header("Authorization") String accessToken,
                                           @Query("series_id") String seriesId,
                                           @Query("channel_id") String channelId);

  /**
   * Twin with x-app-options for the DELETE; the twins differ by argument count alone.
   */
  @DELETE("guide/v5.1/recording/{carrierproductversion}/{guide-provider}/{profile_id}/series.json")
  @Headers("Content-Type:application/json")
  Observable<Object> cancelSeriesRecording(@Header("x-app-options") String appOptions,
                                           @Path("guide-provider") String provider,
                                           @Path("profile_id") String profileId,
                                           @Header("Authorization") String accessToken,
                                           @Query("series_id") String seriesId,
                                           @Query("channel_id") String channelId);

  /**
   * Create series recording
   *
   * @param provider guide-provider
   * @param profileId profile id
   * @param accessToken access token
   * @param seriesRecording series request POST body
   * @return an object
   */
  @POST("guide/v5.1/recording/{carrierproductversion}/{guide-provider}/{profile_id}/series.json")
  @Headers("Content-Type:application/json")
  Observable<Object> createSeriesRecording(@Path("guide-provider") String provider,
                                           @Path("profile_id") String profileId,
                                           @Header("Authorization") String accessToken,
                                           @Body CreateSeriesRecording seriesRecording);
  /**
   * Create series recording override App Options
   *
   * @param appOptions AppOptions
   * @param provider guide-provider
   * @param profileId profile id
   * @param accessToken access token
   * @param seriesRecording series request POST body
   * @return an object
   */
  @POST("guide/v5.1/recording/{carrierproductversion}/{guide-provider}/{profile_id}/series.json")
  @Headers("Content-Type:application/json")
  Observable<Object> createSeriesRecording(@Header("x-app-options") String appOptions,
                                           @Path("guide-provider") String provider,
                                           @Path("profile_id") String profileId,
                                           @Header("Authorization") String accessToken,
                                           @Body CreateSeriesRecording seriesRecording);

  /**
   * Update an existing series recording
   *
   * @param provider guide provider
   * @param profileId profile id
   * @param accessToken access token
   * @param updateSeriesRecording body
   * @return an object
   */
  @PUT("guide/v5.1/recording/{carrierproductversion}/{guide-provider}/{profile_id}/series.json")
  @Headers("Content-Type:application/json")
  Observable<Object> updateSeriesRecording(@Path("guide-provider") String provider,
                                           @Path("profile_id") String profileId,
                                           @Header("Authorization") String accessToken,
                                           @Body UpdateSeriesRecording updateSeriesRecording);

  /**
   * Update an existing series recording
   *
   * @param appOptions AppOptions
   * @param provider guide provider
   * @param profileId profile id
   * @param accessToken access token
   * @param updateSeriesRecording body
   * @return an object
   */
  @PUT("guide/v5.1/recording/{carrierproductversion}/{guide-provider}/{profile_id}/series.json")
  @Headers("Content-Type:application/json")
  Observable<Object> updateSeriesRecording(@Header("x-app-options") String appOptions,
                                           @Path("guide-provider") String provider,
                                           @Path("profile_id") String profileId,
                                           @Header("Authorization") String accessToken,
                                           @Body UpdateSeriesRecording updateSeriesRecording);

}
