/*
 * Declares the Retrofit endpoints for a profile's recents under core/v5.1/prefs: listing them,
 * reading their history, deleting chosen entries and posting a list. Each endpoint is declared
 * twice, and the second form only adds an x-app-options header as its first parameter. Every call
 * returns an RxJava Observable and sends both an Authorization and an x-symerex-sid header. Both
 * the list and the history calls decode their replies into RecentList, and the post call sends one
 * as its body.
 */
package com.symerex.platform.core.rest;

import com.symerex.platform.core.dto.RecentList;

import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

import rx.Observable;

public interface RecentsServiceV51Api {


    @GET("core/v5.1/prefs/{carrierproductversion}/{profile_id}/recents.json")
    @Headers({
        "Content-Type:application/json"
    })
    Observable<RecentList> getRecents(
        @Path("profile_id") String profileId,
        @Header("Authorization") String authorization,@Header("x-symerex-sid") String sid,
                 @Query("category") String category,@Query("completed") Boolean completed,@Query("ref_type") String refType,
                 @Query("length") String length,@Query("start_id") String startId
    );
    /**
     * Same request as the form above plus the x-app-options header; Retrofit omits a header whose
     * value is null, so a null xAppOptions produces the same request as the shorter form.
     */
    @GET("core/v5.1/prefs/{carrierproductversion}/{profile_id}/recents.json")
    @Headers({
        "Content-Type:application/json"
    })
    Observable<RecentList> getRecents(@Header("x-app-options") String xAppOptions,
        @Path("profile_id") String profileId,
        @Header("Authorization") String authorization,@Header("x-symerex-sid") String sid,
                  @Query("category") String category,@Query("completed") Boolean completed,@Query("ref_type") String refType,
                  @Query("length") String length,@Query("start_id") String startId
    );


    /**
     * recentIdList goes out as one query value, so several ids must already be combined into a
     * single string by the caller.
     */
    @GET("core/v5.1/prefs/{carrierproductversion}/{profile_id}/recents/history.json")
    @Headers({
        "Content-Type:application/json"
    })
    Observable<RecentList> getRecentsHistory(
        @Path("profile_id") String profileId,
        @Header("Authorization") String authorization,@Header("x-symerex-sid") String sid,
                 @Query("recent_id_list") String recentIdList
    );
    @GET("core/v5.1/prefs/{carrierproductversion}/{profile_id}/recents/history.json")
    @Headers({
        "Content-Type:application/json"
    })
    Observable<RecentList> getRecentsHistory(@Header("x-app-options") String xAppOptions,
        @Path("profile_id") String profileId,
        @Header("Authorization") String authorization,@Header("x-symerex-sid") String sid,
                  @Query("recent_id_list") String recentIdList
    );

    /**
     * DELETE on the same recents.json path that getRecents reads and postRecents writes; the
     * entries affected are chosen only by the recent_id_list query value. Observable<Void> carries
     * no parsed body, so callers learn of success from completion and of a failed status from
     * onError.
     */
    @DELETE("core/v5.1/prefs/{carrierproductversion}/{profile_id}/recents.json")
    @Headers({
        "Content-Type:application/json"
    })
    Observable<Void> deleteRecentsView(
        @Path("profile_id") String profileId,
        @Header("Authorization") String authorization,@Header("x-symerex-sid") String sid, @Query("recent_id_list") String recentIdList
    );
    @DELETE("core/v5.1/prefs/{carrierproductversion}/{profile_id}/recents.json")
    @Headers({
        "Content-Type:application/json"
    })
    Observable<Void> deleteRecentsView(@Header("x-app-options") String xAppOptions,
        @Path("profile_id") String profileId,
        @Header("Authorization") String authorization,@Header("x-symerex-sid") String sid, @Query("recent_id_list") String recentIdList
    );

    /**
     * The RecentList is converted to the JSON request body; the body parameter sits between the
     * two headers, so the argument order differs from the other calls.
     */
    @POST("core/v5.1/prefs/{carrierproductversion}/{profile_id}/recents.json")
    @Headers({
        "Content-Type:application/json"
    })
    Observable<Void> postRecents(
        @Path("profile_id") String profileId,
        @Header("Authorization") String authorization,@Body RecentList recents,@Header("x-symerex-sid") String sid
    );
    @POST("core/v5.1/prefs/{carrierproductversion}/{profile_id}/recents.json")
    @Headers({
        "Content-Type:application/json"
    })
    Observable<Void> postRecents(@Header("x-app-options") String xAppOptions,
        @Path("profile_id") String profileId,
        @Header("Authorization") String authorization,@Body RecentList recents,@Header("x-symerex-sid") String sid
    );

}
