/*
 * Retrofit declaration of the v5.1 popular-recommendations request, called with a session ID and a
 * set of filter and paging values. Both overloads map to one GET URL and return an rx.Observable,
 * so the Retrofit instance that builds this interface must have an RxJava call adapter. They
 * differ only in the extra x-app-options header. Callers receive the response body as an untyped
 * Object and must interpret its structure themselves.
 */
package com.symerex.platform.guide.rest;

import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.Query;

import rx.Observable;

/**
 * Each method takes its arguments by position, so swapping two String parameters of the same type
 * still compiles but sends each value under the wrong query name.
 */
public interface PopularRecommendationEndPointV51Api {

    /**
     * The session ID goes in the x-symerex-sid header, and each filter goes in its own query
     * parameter; for example, defaultRecommendationType is sent as recommendation_type. Retrofit
     * leaves out any query parameter whose argument is null, so callers can pass null for filters
     * they do not use. length and start_index page the results and are passed as Strings, so this
     * code does no number checks on them. isOutOfHomeEnabled is a Boolean and is written into the
     * query string as "true" or "false".
     */
    @Headers("Content-Type:application/json")
    @GET("guide/v5.1/recommendations/{carrierproductversion}/popular.json")
    Observable<Object> getPopularRecommendation(@Header("x-symerex-sid") String sid,
                                                                      @Query("recommendation_type") String defaultRecommendationType,
                                                                      @Query("length") String length,
                                                                      @Query("start_index") String startIndex,
                                                                      @Query("genre") String genre,
                                                                      @Query("exclude_genre") String excludeGenre,
                                                                      @Query("offer_id") String offerId,
                                                                      @Query("region") String region,
                                                                      @Query("parental_rating") String parentalRating,
                                                                      @Query("exclude_parental_rating") String excludeParentalRating,
                                                                      @Query("device") String device,
                                                                      @Query("network") String network,
                                                                      @Query("availability") String availability,
                                                                      @Query("is_out_of_home_enabled") Boolean isOutOfHomeEnabled,
                                                                      @Query("provider_categories") String providerCategories);

    /**
     * optionsHeader comes first and goes out as x-app-options; every parameter after it matches
     * the overload above in name, order and type. Callers that already use the first overload can
     * add the header just by putting the extra argument in front.
     */
    @Headers("Content-Type:application/json")
    @GET("guide/v5.1/recommendations/{carrierproductversion}/popular.json")
    Observable<Object> getPopularRecommendation(@Header("x-app-options") String optionsHeader,
                                                                    @Header("x-symerex-sid") String sid,
                                                                    @Query("recommendation_type") String defaultRecommendationType,
                                                                    @Query("length") String length,
                                                                    @Query("start_index") String startIndex,
                                                                    @Query("genre") String genre,
                                                                    @Query("exclude_genre") String excludeGenre,
                                                                    @Query("offer_id") String offerId,
                                                                    @Query("region") String region,
                                                                    @Query("parental_rating") String parentalRating,
                                                                    @Query("exclude_parental_rating") String excludeParentalRating,
                                                                    @Query("device") String device,
                                                                    @Query("network") String network,
                                                                    @Query("availability") String availability,
                                                                    @Query("is_out_of_home_enabled") Boolean isOutOfHomeEnabled,
                                                                    @Query("provider_categories") String providerCategories);

}
