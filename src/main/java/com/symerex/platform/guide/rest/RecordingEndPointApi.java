/*
 * Builds Retrofit requests for a profile's recordings under the v5 recording path. They cover one
 * program's recording data, a usage summary, listings of single, series or all recordings, and
 * POSTs to single.json and series.json that carry an action query and a RecordingInput body. The
 * last is a program lookup by ids. Each operation has a plain overload and one that first takes an
 * x-app-options header. Profile-scoped calls pass the access token as the raw Authorization value,
 * while the program lookup sends no token at all.
 */
package com.symerex.platform.guide.rest;

import com.symerex.platform.guide.dto.RecordingInput;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

import rx.Observable;

public interface RecordingEndPointApi {
  //Get recording data for the given profile and program.
  @GET("guide/v5/recording/{carrierproductversion}/{guide-provider}/{profile_id}/program/{program_id}.json")
  @Headers("Content-Type:application/json")
  Observable<Object> getProgramDetails(@Path("guide-provider") String provider,
                                       @Path("profile_id") String profileId,
                                       @Header("Authorization") String accessToken,
                                       @Path("program_id") String programId);

  @GET("guide/v5/recording/{carrierproductversion}/{guide-provider}/{profile_id}/program/{program_id}.json")
  @Headers("Content-Type:application/json")
  Observable<Object> getProgramDetails(@Header("x-app-options") String appOptions,
                                       @Path("guide-provider") String provider,
                                       @Path("profile_id") String profileId,
                                       @Header("Authorization") String accessToken,
                                       @Path("program_id") String programId);

  /**
   * Takes no query parameters, so the response depends only on provider, profile and the
   * Authorization value.
   */
  @GET("guide/v5/recording/{carrierproductversion}/{guide-provider}/{profile_id}/usage_summary.json")
  @Headers("Content-Type:application/json")
  Observable<Object> getRecordingUsageSummary(@Path("guide-provider") String provider,
                                        @Path("profile_id") String profileId,
                                        @Header("Authorization") String accessToken);

  /**
   * A null appOptions omits x-app-options, which makes this the same request as the shorter
   * overload.
   */
  @GET("guide/v5/recording/{carrierproductversion}/{guide-provider}/{profile_id}/usage_summary.json")
  @Headers("Content-Type:application/json")
  Observable<Object> getRecordingUsageSummary(@Header("x-app-options") String appOptions,
                                        @Path("guide-provider") String provider,
                                        @Path("profile_id") String profileId,
                                        @Header("Authorization") String accessToken);

  /**
   * All nine filters are optional strings sent under camelCase keys. List-like values such as
   * programIds or seriesIds go out as one URL-encoded string, so the caller must join several ids
   * before the call.
   */
  @GET("guide/v5/recording/{carrierproductversion}/{guide-provider}/{profile_id}/single.json")
  @Headers("Content-Type:application/json")
  Observable<Object> listSingleRecordings(@Path("guide-provider") String provider,
                                 @Path("profile_id") String profileId,
                                 @Header("Authorization") String accessToken,
                                 @Query("status") String status,
                                 @Query("orderOn") String orderOn,
                                 @Query("orderBy") String orderBy,
                                 @Query("programIds") String programIds,
                                 @Query("category") String category,
                                 @Query("seriesIds") String seriesIds,
                                 @Query("shallowEntitiesOnly") String shallowEntitiesOnly,
                                 @Query("sharedRefIds") String sharedRefIds,
                                 @Query("clientDeviceIds") String clientDeviceIds);

  /**
   * As in the shorter overload, a null filter leaves its key out, while an empty string still
   * sends it. So status=null sends no status at all, but status="" sends status= with an empty
   * value.
   */
  @GET("guide/v5/recording/{carrierproductversion}/{guide-provider}/{profile_id}/single.json")
  @Headers("Content-Type:application/json")
  Observable<Object> listSingleRecordings(@Header("x-app-options") String appOptions,
                                 @Path("guide-provider") String provider,
                                 @Path("profile_id") String profileId,
                                 @Header("Authorization") String accessToken,
                                 @Query("status") String status,
                                 @Query("orderOn") String orderOn,
                                 @Query("orderBy") String orderBy,
                                 @Query("programIds") String programIds,
                                 @Query("category") String category,
                                 @Query("seriesIds") String seriesIds,
                                 @Query("shallowEntitiesOnly") String shallowEntitiesOnly,
                                 @Query("sharedRefIds") String sharedRefIds,
                                 @Query("clientDeviceIds") String clientDeviceIds);


  /**
   * Takes the same filters as listSingleRecordings plus excludeEpisodeRecordings. That Boolean is
   * turned into text by Retrofit's string conversion, so TRUE is sent as
   * excludeEpisodeRecordings=true and null drops the key.
   */
  @GET("guide/v5/recording/{carrierproductversion}/{guide-provider}/{profile_id}/series.json")
  @Headers("Content-Type:application/json")
  Observable<Object> listSeriesRecordings(@Path("guide-provider") String provider,
                                   @Path("profile_id") String profileId,
                                   @Header("Authorization") String accessToken,
                                   @Query("status") String status,
                                   @Query("orderOn") String orderOn,
                                   @Query("orderBy") String orderBy,
                                   @Query("programIds") String programIds,
                                   @Query("category") String category,
                                   @Query("seriesIds") String seriesIds,
                                   @Query("shallowEntitiesOnly") String shallowEntitiesOnly,
                                   @Query("sharedRefIds") String sharedRefIds,
                                   @Query("excludeEpisodeRecordings") Boolean excludeEpisodeRecordings,
                                   @Query("clientDeviceIds") String clientDeviceIds);

  /**
   * Puts x-app-options ahead of provider. Its remaining parameters match listSeriesRecordings one
   * for one.
   */
  @GET("guide/v5/recording/{carrierproductversion}/{guide-provider}/{profile_id}/series.json")
  @Headers("Content-Type:application/json")
  Observable<Object> listSeriesRecordings(@Header("x-app-options") String appOptions,
                                   @Path("guide-provider") String provider,
                                   @Path("profile_id") String profileId,
                                   @Header("Authorization") String accessToken,
                                   @Query("status") String status,
                                   @Query("orderOn") String orderOn,
                                   @Query("orderBy") String orderBy,
                                   @Query("programIds") String programIds,
                                   @Query("category") String category,
                                   @Query("seriesIds") String seriesIds,
                                   @Query("shallowEntitiesOnly") String shallowEntitiesOnly,
                                   @Query("sharedRefIds") String sharedRefIds,
                                   @Query("excludeEpisodeRecordings") Boolean excludeEpisodeRecordings,
                                   @Query("clientDeviceIds") String clientDeviceIds);

  @POST("guide/v5/recording/{carrierproductversion}/{guide-provider}/{profile_id}/series.json")
  @Headers("Content-Type:application/json")
  Observable<Object> manageSeriesRecordings(@Path("guide-provider") String provider,
                                @Path("profile_id") String profileId,
                                @Header("Authorization") String accessToken,
                                @Query("action") String action,
                                @Body RecordingInput recordingInput);

  @POST("guide/v5/recording/{carrierproductversion}/{guide-provider}/{profile_id}/series.json")
  @Headers("Content-Type:application/json")
  Observable<Object> manageSeriesRecordings(@Header("x-app-options") String appOptions,
                                @Path("guide-provider") String provider,
                                @Path("profile_id") String profileId,
                                @Header("Authorization") String accessToken,
                                @Query("action") String action,
                                @Body RecordingInput recordingInput);

  /**
   * Mirrors manageSeriesRecordings against single.json and sends the same RecordingInput type. One
   * body class serves both kinds, and action decides the operation.
   */
  @POST("guide/v5/recording/{carrierproductversion}/{guide-provider}/{profile_id}/single.json")
  @Headers("Content-Type:application/json")
  Observable<Object> manageSingleRecordings(@Path("guide-provider") String provider,
                                @Path("profile_id") String profileId,
                                @Header("Authorization") String accessToken,
                                @Query("action") String action,
                                @Body RecordingInput recordingInput);

  /**
   * A null action leaves the query key off, so the request reaches the server with no action
   * value.
   */
  @POST("guide/v5/recording/{carrierproductversion}/{guide-provider}/{profile_id}/single.json")
  @Headers("Content-Type:application/json")
  Observable<Object> manageSingleRecordings(@Header("x-app-options") String appOptions,
                                @Path("guide-provider") String provider,
                                @Path("profile_id") String profileId,
                                @Header("Authorization") String accessToken,
                                @Query("action") String action,
                                @Body RecordingInput recordingInput);

  /**
   * Combines the single and series filters and adds singleSelect and seriesSelect. Of the fifteen
   * parameters, only provider and profileId must be non-null. Each null filter or token is left
   * out of the request.
   */
  @GET("guide/v5/recording/{carrierproductversion}/{guide-provider}/{profile_id}/all.json")
  @Headers("Content-Type:application/json")
  Observable<Object> listAllRecordings(@Path("guide-provider") String provider,
                             @Path("profile_id") String profileId,
                             @Header("Authorization") String accessToken,
                             @Query("status") String status,
                             @Query("orderOn") String orderOn,
                             @Query("orderBy") String orderBy,
                             @Query("programIds") String programIds,
                             @Query("category") String category,
                             @Query("seriesIds") String seriesIds,
                             @Query("shallowEntitiesOnly") String shallowEntitiesOnly,
                             @Query("sharedRefIds") String sharedRefIds,
                             @Query("excludeEpisodeRecordings") Boolean excludeEpisodeRecordings,
                             @Query("singleSelect") String singleSelect,
                             @Query("seriesSelect") String seriesSelect,
                             @Query("clientDeviceIds") String clientDeviceIds);

  /**
   * Every argument sits one place later than in the shorter overload, so a call site that switches
   * overloads must put appOptions first rather than last. Because nearly every argument is a
   * String, a misplaced argument usually still compiles.
   */
  @GET("guide/v5/recording/{carrierproductversion}/{guide-provider}/{profile_id}/all.json")
  @Headers("Content-Type:application/json")
  Observable<Object> listAllRecordings(@Header("x-app-options") String appOptions,
                             @Path("guide-provider") String provider,
                             @Path("profile_id") String profileId,
                             @Header("Authorization") String accessToken,
                             @Query("status") String status,
                             @Query("orderOn") String orderOn,
                             @Query("orderBy") String orderBy,
                             @Query("programIds") String programIds,
                             @Query("category") String category,
                             @Query("seriesIds") String seriesIds,
                             @Query("shallowEntitiesOnly") String shallowEntitiesOnly,
                             @Query("sharedRefIds") String sharedRefIds,
                             @Query("excludeEpisodeRecordings") Boolean excludeEpisodeRecordings,
                             @Query("singleSelect") String singleSelect,
                             @Query("seriesSelect") String seriesSelect,
                             @Query("clientDeviceIds") String clientDeviceIds);

  /**
   * Has no profile segment and no Authorization parameter. programIds is a single query value, so
   * the caller must combine several ids into one string.
   */
  @GET("guide/v5/recording/{carrierproductversion}/{guide-provider}/programs.json")
  @Headers("Content-Type:application/json")
  Observable<Object> getProgramsDetails(@Path("guide-provider") String provider,
                              @Query("programIds") String programIds);

  /**
   * Adds x-app-options. Like the shorter form, it sends no token.
   */
  @GET("guide/v5/recording/{carrierproductversion}/{guide-provider}/programs.json")
  @Headers("Content-Type:application/json")
  Observable<Object> getProgramsDetails(@Header("x-app-options") String appOptions,
                              @Path("guide-provider") String provider,
                              @Query("programIds") String programIds);

}
