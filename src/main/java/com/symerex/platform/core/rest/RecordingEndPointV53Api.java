/*
 * Declares the Retrofit v5.3 recording endpoints for one profile: a paged summary list and the
 * detail for one program. Each is declared twice, the second form adding an x-app-options header
 * as its first parameter. Replies are typed as Object, so no recording DTO is produced and callers
 * read the untyped structure themselves.
 */
package com.symerex.platform.core.rest;

import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.Path;
import retrofit2.http.Query;

import rx.Observable;

/**
 * Used To provide a list of recordings; full or summary recording metadata
 */
public interface RecordingEndPointV53Api {

    /**
     * Paging is driven by the caller: passing null for pageSize or nextPageCursor leaves that
     * query parameter out of the URL.
     */
    @GET("core/v5.3/recording/{carrierproductversion}/recordings/{profile_id}/summary.json")
    @Headers({
        "Content-Type:application/json"
    })
    Observable<Object> getRecordingsSummary(
        @Path("profile_id") String profileId,
        @Header("Authorization") String authorization, @Query("pageSize") Integer pageSize,
        @Query("nextPageCursor") String nextPageCursor
    );
    @GET("core/v5.3/recording/{carrierproductversion}/recordings/{profile_id}/summary.json")
    @Headers({
        "Content-Type:application/json"
    })
    Observable<Object> getRecordingsSummary(@Header("x-app-options") String xAppOptions,
        @Path("profile_id") String profileId,
        @Header("Authorization") String authorization, @Query("pageSize") Integer pageSize,
        @Query("nextPageCursor") String nextPageCursor
    );



    /**
     * programId fills a path segment that also forms the file name, so an id P requests
     * .../detail/P.json.
     */
    @GET("core/v5.3/recording/{carrierproductversion}/recordings/{profile_id}/detail/{program_id}.json")
    @Headers({
        "Content-Type:application/json"
    })
    Observable<Object> getRecordingDetail(
        @Path("profile_id") String profileId, @Path("program_id") String programId,
        @Header("Authorization") String authorization
    );

    @GET("core/v5.3/recording/{carrierproductversion}/recordings/{profile_id}/detail/{program_id}.json")
    @Headers({
        "Content-Type:application/json"
    })
    Observable<Object> getRecordingDetail(@Header("x-app-options") String xAppOptions,
        @Path("profile_id") String profileId, @Path("program_id") String programId,
        @Header("Authorization") String authorization);

}
