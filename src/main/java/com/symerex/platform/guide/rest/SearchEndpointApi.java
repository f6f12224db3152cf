/*
 * Builds Retrofit requests for guide search: full results, a details variant at
 * search/details.json with the same parameter list, and type-ahead suggestions. Each has a second
 * form that takes an x-app-options header first. Every argument is a String, so the caller formats
 * numeric paging values such as offset and length. A null argument removes that key from the
 * query, and results arrive as an RxJava Observable of Object.
 */
package com.symerex.platform.guide.rest;

import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.Path;
import retrofit2.http.Query;

import rx.Observable;

/**
 * Both overloads of each search call repeat the same URL template, so a path change must be made
 * in both to keep them in step.
 */
public interface SearchEndpointApi {

    /**
     * The search text travels as q and is URL-encoded, so the words tom hanks go out as
     * q=tom%20hanks. start_time here uses an underscore, unlike the start-time key sent by the
     * program listing.
     */
    @GET("guide/v5/search/{carrierproductversion}/{guide_provider}/search.json")
    @Headers("Content-Type:application/json")
    Observable<Object> searchContent(@Path("guide_provider") String guideProvider,
                                              @Query("q") String query,
                                              @Query("offset") String offset,
                                              @Query("length") String length,
                                              @Query("timeslice") String timeslice,
                                              @Query("start_time") String startTime,
                                              @Query("ref_types") String refTypes,
                                              @Query("facets") String facets,
                                              @Query("sort_by") String sortBy,
                                              @Query("sort_direction") String sortDirection);

    /**
     * A null appOptions omits the header, which makes this the same request as the shorter
     * overload.
     */
    @GET("guide/v5/search/{carrierproductversion}/{guide_provider}/search.json")
    @Headers("Content-Type:application/json")
    Observable<Object> searchContent(@Header("x-app-options") String appOptions,
                                              @Path("guide_provider") String guideProvider,
                                              @Query("q") String query,
                                              @Query("offset") String offset,
                                              @Query("length") String length,
                                              @Query("timeslice") String timeslice,
                                              @Query("start_time") String startTime,
                                              @Query("ref_types") String refTypes,
                                              @Query("facets") String facets,
                                              @Query("sort_by") String sortBy,
                                              @Query("sort_direction") String sortDirection);

    /**
     * Uses the same query keys as searchContent, and only the path differs. Callers can switch
     * between the two without changing any argument.
     */
    @GET("guide/v5/search/{carrierproductversion}/{guide_provider}/search/details.json")
    @Headers("Content-Type:application/json")
    Observable<Object> searchContentDetails(@Path("guide_provider") String guideProvider,
                                                     @Query("q") String query,
                                                     @Query("offset") String offset,
                                                     @Query("length") String length,
                                                     @Query("timeslice") String timeslice,
                                                     @Query("start_time") String startTime,
                                                     @Query("ref_types") String refTypes,
                                                     @Query("facets") String facets,
                                                     @Query("sort_by") String sortBy,
                                                     @Query("sort_direction") String sortDirection);

    /**
     * Argument positions match searchContentDetails, shifted by one for appOptions.
     */
    @GET("guide/v5/search/{carrierproductversion}/{guide_provider}/search/details.json")
    @Headers("Content-Type:application/json")
    Observable<Object> searchContentDetails(@Header("x-app-options") String appOptions,
                                                     @Path("guide_provider") String guideProvider,
                                                     @Query("q") String query,
                                                     @Query("offset") String offset,
                                                     @Query("length") String length,
                                                     @Query("timeslice") String timeslice,
                                                     @Query("start_time") String startTime,
                                                     @Query("ref_types") String refTypes,
                                                     @Query("facets") String facets,
                                                     @Query("sort_by") String sortBy,
                                                     @Query("sort_direction") String sortDirection);

    /**
     * Suggestions take only q, length and content_types. A null query omits q entirely rather than
     * sending an empty one, while an empty string still sends q= with no text.
     */
    @GET("guide/v5/search/{carrierproductversion}/{guide_provider}/search/suggest.json")
    @Headers("Content-Type:application/json")
    Observable<Object> getSearchSuggestion(@Path("guide_provider") String guideProvider,
                                                    @Query("q") String query,
                                                    @Query("length") String length,
                                                    @Query("content_types") String contentTypes);

    /**
     * As with the other overloads, appOptions is sent as given, and only null suppresses the
     * header.
     */
    @GET("guide/v5/search/{carrierproductversion}/{guide_provider}/search/suggest.json")
    @Headers("Content-Type:application/json")
    Observable<Object> getSearchSuggestion(@Header("x-app-options") String appOptions,
                                                    @Path("guide_provider") String guideProvider,
                                                    @Query("q") String query,
                                                    @Query("length") String length,
                                                    @Query("content_types") String contentTypes);


}
