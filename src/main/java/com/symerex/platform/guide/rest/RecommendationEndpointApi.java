/*
 * Builds Retrofit requests for four recommendation lookups: by a content reference, by profile,
 * and a recommendation-type variant of each. Each lookup has a second overload that takes an
 * x-app-options header before the other arguments. Retrofit binds each argument by its annotation,
 * so argument order matters only at Java call sites. Only the profile lookups carry Authorization
 * and x-symerex-sid headers. Results arrive as an RxJava Observable of Object, and with Retrofit's
 * RxJava adapter the request is made when that Observable is subscribed.
 */
package com.symerex.platform.guide.rest;

import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.Path;
import retrofit2.http.Query;

import rx.Observable;

/**
 * Implementations come from Retrofit's create method. Each call builds a new request from its own
 * arguments, and the interface keeps no state between calls.
 */
public interface RecommendationEndpointApi {
/*
                             content recommendations
                    for the given reference
 */
  @GET("guide/v5/recommendations/{carrierproductversion}/{guide_provider}/content.json")
  @Headers("Content-Type:application/json")
  Observable<Object> getContentRecommendations(@Path("guide_provider") String guideProvider,
                                               @Query("ref_type") String refType,
                                               @Query("ref_id") String refId,
                                               @Query("genre") String genre,
                                               @Query("length") String length);

  /**
   * Same request as the overload above, plus x-app-options. A null appOptions leaves the header
   * off, so getContentRecommendations(null, p, t, i, g, l) sends exactly what the five-argument
   * form sends.
   */
  @GET("guide/v5/recommendations/{carrierproductversion}/{guide_provider}/content.json")
  @Headers("Content-Type:application/json")
  Observable<Object> getContentRecommendations(@Header("x-app-options") String appOptions,
                                               @Path("guide_provider") String guideProvider,
                                               @Query("ref_type") String refType,
                                               @Query("ref_id") String refId,
                                               @Query("genre") String genre,
                                               @Query("length") String length);

/*
                                profile recommendations
                            for the given profile
 */
  @GET("guide/v5/recommendations/{carrierproductversion}/{guide_provider}/{profile_id}/profile.json")
  @Headers("Content-Type:application/json")
  Observable<Object> getProfileRecommendations(@Path("guide_provider") String guideProvider,
                                               @Path("profile_id") String profileId,
                                               @Header("Authorization") String accesstoken,
                                               @Header("x-symerex-sid") String subAccessToken,
                                               @Query("ref_type") String refType,
                                               @Query("category") String category,
                                               @Query("em_format") String emFormat,
                                               @Query("genre") String genre,
                                               @Query("length") String length);

  /**
   * Profile calls, unlike the content calls, send Authorization and x-symerex-sid. The token
   * strings go out exactly as passed, so any scheme prefix must already be part of them.
   */
  @GET("guide/v5/recommendations/{carrierproductversion}/{guide_provider}/{profile_id}/profile.json")
  @Headers("Content-Type:application/json")
  Observable<Object> getProfileRecommendations(@Header("x-app-options") String appOptions,
                                               @Path("guide_provider") String guideProvider,
                                               @Path("profile_id") String profileId,
                                               @Header("Authorization") String accesstoken,
                                               @Header("x-symerex-sid") String subAccessToken,
                                               @Query("ref_type") String refType,
                                               @Query("category") String category,
                                               @Query("em_format") String emFormat,
                                               @Query("genre") String genre,
                                               @Query("length") String length);

/*
                                content recommendation
                            get recommendations
                                   for given content
 */

  @GET("guide/v5/recommendations/{carrierproductversion}/{guide_provider}/content/recommendation.json")
  @Headers("Content-Type:application/json")
  Observable<Object> getRecommendationsForContent(@Path("guide_provider") String guideProvider,
                                        @Query("ref_type") String refType,
                                        @Query("ref_id") String refId,
                                        @Query("recommendation_type") String recommendationType,
                                        @Query("genre") String genre,
                                        @Query("length") String length);

  /**
   * Differs from getContentRecommendations only in the content/recommendation.json path and the
   * added recommendation_type query. ref_type and ref_id still name the source item, and genre and
   * length go out unchanged as strings. Any null value is left out of the query string entirely,
   * while an empty string still sends the key with no value: genre="" becomes genre=.
   */
  @GET("guide/v5/recommendations/{carrierproductversion}/{guide_provider}/content/recommendation.json")
  @Headers("Content-Type:application/json")
  Observable<Object> getRecommendationsForContent(@Header("x-app-options") String appOptions,
                                        @Path("guide_provider") String guideProvider,
                                        @Query("ref_type") String refType,
                                        @Query("ref_id") String refId,
                                        @Query("recommendation_type") String recommendationType,
                                        @Query("genre") String genre,
                                        @Query("length") String length);

 /*
                                profile recommendation
                               get recommendations
                               for given profile
 */

  @GET("guide/v5/recommendations/{carrierproductversion}/{guide_provider}/profile/{profile_id}/recommendation.json")
  @Headers("Content-Type:application/json")
  Observable<Object> getRecommendationsForProfile(@Path("guide_provider") String guideProvider,
                                        @Path("profile_id") String profileId,
                                        @Header("Authorization") String accesstoken,
                                        @Header("x-symerex-sid") String subAccessToken,
                                        @Query("recommendation_type") String recommendationType,
                                        @Query("genre") String genre,
                                        @Query("length") String length);

  /**
   * Unlike getProfileRecommendations, this call puts the profile segment before
   * recommendation.json and takes no ref_type, category or em_format. A null accesstoken or
   * subAccessToken drops that header instead of sending it empty. profileId is encoded as one path
   * segment, so a slash in it is sent as %2F and cannot split the path.
   */
  @GET("guide/v5/recommendations/{carrierproductversion}/{guide_provider}/profile/{profile_id}/recommendation.json")
  @Headers("Content-Type:application/json")
  Observable<Object> getRecommendationsForProfile(@Header("x-app-options") String appOptions,
                                        @Path("guide_provider") String guideProvider,
                                        @Path("profile_id") String profileId,
                                        @Header("Authorization") String accesstoken,
                                        @Header("x-symerex-sid") String subAccessToken,
                                        @Query("recommendation_type") String recommendationType,
                                        @Query("genre") String genre,
                                        @Query("length") String length);

}
