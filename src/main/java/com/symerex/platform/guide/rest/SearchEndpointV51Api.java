/*
 * Declares Retrofit request methods for the v5.1 guide search service. It covers type-ahead
 * suggestions and four full-search variants (plain, details, shared and shared details), which all
 * take the same eleven query values. Every endpoint is declared twice: once bare, and once with a
 * leading x-app-options header argument, so callers choose per call whether to send that header.
 * Each call returns an RxJava Observable whose body is typed only as Object, so the caller has to
 * cast or inspect the parsed structure itself. Paths have no leading slash, so Retrofit resolves
 * them relative to the base URL of the Retrofit instance.
 */
package com.symerex.platform.guide.rest;

import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.Query;

import rx.Observable;

/**
 * Every argument is a String, including numeric ones such as offset and length, so callers format
 * numbers themselves. Retrofit leaves out any query parameter whose value is null, which is how
 * unused filters drop out of the URL.
 */
public interface SearchEndpointV51Api {
    /**
     * Suggestion lookup for the text in q, with length and ref_types passed through unchanged. For
     * example, getSearchSuggestion("bat", "5", null) sends q=bat&length=5 and no ref_types key at
     * all, because the null value is skipped.
     */
    @GET("guide/v5.1/search/{carrierproductversion}/search/suggest.json")
    @Headers({
            "Content-Type:application/json"
    })
    Observable<Object> getSearchSuggestion(@Query("q") String query,
                                           @Query("length") String length,
                                           @Query("ref_types") String refTypes);

    /**
     * Builds the same request as the three-argument overload plus an x-app-options header.
     * Retrofit skips a null header value, so passing null for appOptions yields exactly the bare
     * request.
     */
    @GET("guide/v5.1/search/{carrierproductversion}/search/suggest.json")
    @Headers({
            "Content-Type:application/json"
    })
    Observable<Object> getSearchSuggestion(@Header("x-app-options") String appOptions, 
                                           @Query("q") String query,
                                           @Query("length") String length,
                                           @Query("ref_types") String refTypes);

    /**
     * Query parameters are appended in argument order. For example, searchContent("news", "0",
     * "20") with the other eight arguments null produces q=news&offset=0&length=20. Flags such as
     * include_suspended are sent as whatever text the caller passes, for example "true". The
     * request is made when the Observable is subscribed, and a non-2xx response or network failure
     * arrives through onError rather than as an emitted item.
     */
    @GET("guide/v5.1/search/{carrierproductversion}/search.json")
    @Headers({
            "Content-Type:application/json"
    })
    Observable<Object> searchContent(@Query("q") String query,
                                     @Query("offset") String offset,
                                     @Query("length") String length,
                                     @Query("timeslice") String timeslice,
                                     @Query("start_time") String startTime,
                                     @Query("ref_types") String refTypes,
                                     @Query("include_suspended") String includeSuspended,
                                     @Query("timezone") String timezone,
                                     @Query("facets") String facets,
                                     @Query("sort_by") String sortBy,
                                     @Query("sort_direction") String sortDirection);

    /**
     * The arguments after appOptions match the bare searchContent exactly, so switching overloads
     * only means prepending one value.
     */
    @GET("guide/v5.1/search/{carrierproductversion}/search.json")
    @Headers({
            "Content-Type:application/json"
    })
    Observable<Object> searchContent(@Header("x-app-options") String appOptions, 
                                     @Query("q") String query,
                                     @Query("offset") String offset,
                                     @Query("length") String length,
                                     @Query("timeslice") String timeslice,
                                     @Query("start_time") String startTime,
                                     @Query("ref_types") String refTypes,
                                     @Query("include_suspended") String includeSuspended,
                                     @Query("timezone") String timezone,
                                     @Query("facets") String facets,
                                     @Query("sort_by") String sortBy,
                                     @Query("sort_direction") String sortDirection);

    /**
     * Takes the same eleven query arguments in the same order as searchContent; only the path,
     * ending in details.json, differs. A change to the search parameters must therefore be
     * mirrored in all four search variants and in both overloads of each.
     */
    @GET("guide/v5.1/search/{carrierproductversion}/search/details.json")
    @Headers({
            "Content-Type:application/json"
    })
    Observable<Object> searchContentDetails(@Query("q") String query,
                                            @Query("offset") String offset,
                                            @Query("length") String length,
                                            @Query("timeslice") String timeslice,
                                            @Query("start_time") String startTime,
                                            @Query("ref_types") String refTypes,
                                            @Query("include_suspended") String includeSuspended,
                                            @Query("timezone") String timezone,
                                            @Query("facets") String facets,
                                            @Query("sort_by") String sortBy,
                                            @Query("sort_direction") String sortDirection);

    /**
     * Header overload of searchContentDetails. A null appOptions sends no header, making the
     * request identical to the bare form.
     */
    @GET("guide/v5.1/search/{carrierproductversion}/search/details.json")
    @Headers({
            "Content-Type:application/json"
    })
    Observable<Object> searchContentDetails(@Header("x-app-options") String appOptions, 
                                            @Query("q") String query,
                                            @Query("offset") String offset,
                                            @Query("length") String length,
                                            @Query("timeslice") String timeslice,
                                            @Query("start_time") String startTime,
                                            @Query("ref_types") String refTypes,
                                            @Query("include_suspended") String includeSuspended,
                                            @Query("timezone") String timezone,
                                            @Query("facets") String facets,
                                            @Query("sort_by") String sortBy,
                                            @Query("sort_direction") String sortDirection);

    /**
     * Same parameter list and order as searchContent, aimed at shared.json instead of search.json.
     */
    @GET("guide/v5.1/search/{carrierproductversion}/search/shared.json")
    @Headers({
            "Content-Type:application/json"
    })
    Observable<Object> searchContentShared(@Query("q") String query,
                                           @Query("offset") String offset,
                                           @Query("length") String length,
                                           @Query("timeslice") String timeslice,
                                           @Query("start_time") String startTime,
                                           @Query("ref_types") String refTypes,
                                           @Query("include_suspended") String includeSuspended,
                                           @Query("timezone") String timezone,
                                           @Query("facets") String facets,
                                           @Query("sort_by") String sortBy,
                                           @Query("sort_direction") String sortDirection);

    /**
     * Header overload of searchContentShared, with the query arguments in unchanged order after
     * appOptions.
     */
    @GET("guide/v5.1/search/{carrierproductversion}/search/shared.json")
    @Headers({
            "Content-Type:application/json"
    })
    Observable<Object> searchContentShared(@Header("x-app-options") String appOptions, 
                                           @Query("q") String query,
                                           @Query("offset") String offset,
                                           @Query("length") String length,
                                           @Query("timeslice") String timeslice,
                                           @Query("start_time") String startTime,
                                           @Query("ref_types") String refTypes,
                                           @Query("include_suspended") String includeSuspended,
                                           @Query("timezone") String timezone,
                                           @Query("facets") String facets,
                                           @Query("sort_by") String sortBy,
                                           @Query("sort_direction") String sortDirection);

    /**
     * Same eleven query arguments as the other search variants, with a path ending in
     * shared/details.json.
     */
    @GET("guide/v5.1/search/{carrierproductversion}/search/shared/details.json")
    @Headers({
            "Content-Type:application/json"
    })
    Observable<Object> searchContentSharedDetails(@Query("q") String query,
                                                  @Query("offset") String offset,
                                                  @Query("length") String length,
                                                  @Query("timeslice") String timeslice,
                                                  @Query("start_time") String startTime,
                                                  @Query("ref_types") String refTypes,
                                                  @Query("include_suspended") String includeSuspended,
                                                  @Query("timezone") String timezone,
                                                  @Query("facets") String facets,
                                                  @Query("sort_by") String sortBy,
                                                  @Query("sort_direction") String sortDirection);

    /**
     * Header overload of searchContentSharedDetails. Retrofit skips a null appOptions, so the
     * header is sent only when a value is given.
     */
    @GET("guide/v5.1/search/{carrierproductversion}/search/shared/details.json")
    @Headers({
            "Content-Type:application/json"
    })
    Observable<Object> searchContentSharedDetails(@Header("x-app-options") String appOptions, 
                                                  @Query("q") String query,
                                                  @Query("offset") String offset,
                                                  @Query("length") String length,
                                                  @Query("timeslice") String timeslice,
                                                  @Query("start_time") String startTime,
                                                  @Query("ref_types") String refTypes,
                                                  @Query("include_suspended") String includeSuspended,
                                                  @Query("timezone") String timezone,
                                                  @Query("facets") String facets,
                                                  @Query("sort_by") String sortBy,
                                                  @Query("sort_direction") String sortDirection);
}
