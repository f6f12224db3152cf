/*
 * Declares Retrofit calls for the v5.2 shared-content search and its details variant, each as a
 * bare overload and one led by an x-app-options header. Compared with the v5.1 search calls,
 * ref_types comes first, timezone precedes include_suspended, and a trailing include_ovd argument
 * is added. Positional argument lists therefore cannot be copied between the two versions without
 * reordering. All values are Strings and null values are dropped from the URL; each call yields an
 * Observable of the body typed as Object.
 */
package com.symerex.platform.guide.rest;

import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.Query;

import rx.Observable;

public interface SearchSharedContentApi {
    /**
     * Query parameters appear in the URL in argument order. For example,
     * searchSharedContent("movie", "cat", "0", "10") with the remaining eight arguments null
     * produces ref_types=movie&q=cat&offset=0&length=10. Because every argument is a String,
     * include_ovd is sent as whatever text the caller passes, not as a Boolean as in the lineup
     * lookups.
     */
    @GET("guide/v5.2/search/{carrierproductversion}/search/shared.json")
    @Headers({
            "Content-Type:application/json"
    })
    Observable<Object> searchSharedContent(@Query("ref_types") String refTypes,
                                           @Query("q") String query,
                                           @Query("offset") String offset,
                                           @Query("length") String length,
                                           @Query("timeslice") String timeslice,
                                           @Query("start_time") String startTime,
                                           @Query("timezone") String timezone,
                                           @Query("include_suspended") String includeSuspended,
                                           @Query("facets") String facets,
                                           @Query("sort_by") String sortBy,
                                           @Query("sort_direction") String sortDirection,
                                           @Query("include_ovd") String includeOvd);

    /**
     * Passing null for appOptions yields the same request as the bare overload, because Retrofit
     * skips null header values. The twelve query arguments follow in unchanged order.
     */
    @GET("guide/v5.2/search/{carrierproductversion}/search/shared.json")
    @Headers({
            "Content-Type:application/json"
    })
    Observable<Object> searchSharedContent(@Header("x-app-options") String appOptions, 
                                           @Query("ref_types") String refTypes,
                                           @Query("q") String query,
                                           @Query("offset") String offset,
                                           @Query("length") String length,
                                           @Query("timeslice") String timeslice,
                                           @Query("start_time") String startTime,
                                           @Query("timezone") String timezone,
                                           @Query("include_suspended") String includeSuspended,
                                           @Query("facets") String facets,
                                           @Query("sort_by") String sortBy,
                                           @Query("sort_direction") String sortDirection,
                                           @Query("include_ovd") String includeOvd);

    /**
     * Has an identical parameter list and order to searchSharedContent; only the path, ending in
     * shared/details.json, differs. An edit to one parameter list must be repeated in all four
     * methods of this interface.
     */
    @GET("guide/v5.2/search/{carrierproductversion}/search/shared/details.json")
    @Headers({
            "Content-Type:application/json"
    })
    Observable<Object> searchSharedContentDetails(@Query("ref_types") String refTypes,
                                                  @Query("q") String query,
                                                  @Query("offset") String offset,
                                                  @Query("length") String length,
                                                  @Query("timeslice") String timeslice,
                                                  @Query("start_time") String startTime,
                                                  @Query("timezone") String timezone,
                                                  @Query("include_suspended") String includeSuspended,
                                                  @Query("facets") String facets,
                                                  @Query("sort_by") String sortBy,
                                                  @Query("sort_direction") String sortDirection,
                                                  @Query("include_ovd") String includeOvd);

    /**
     * Header overload of searchSharedContentDetails, with appOptions prepended and the other
     * twelve arguments in the same order.
     */
    @GET("guide/v5.2/search/{carrierproductversion}/search/shared/details.json")
    @Headers({
            "Content-Type:application/json"
    })
    Observable<Object> searchSharedContentDetails(@Header("x-app-options") String appOptions, 
                                                  @Query("ref_types") String refTypes,
                                                  @Query("q") String query,
                                                  @Query("offset") String offset,
                                                  @Query("length") String length,
                                                  @Query("timeslice") String timeslice,
                                                  @Query("start_time") String startTime,
                                                  @Query("timezone") String timezone,
                                                  @Query("include_suspended") String includeSuspended,
                                                  @Query("facets") String facets,
                                                  @Query("sort_by") String sortBy,
                                                  @Query("sort_direction") String sortDirection,
                                                  @Query("include_ovd") String includeOvd);
}
