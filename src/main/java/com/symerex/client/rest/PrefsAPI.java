/*
 * Declares the Retrofit calls for a profile's recents: fetch, fetch history, add and delete, all
 * under one prefs path built from shared constants. Every call takes the profile id as a path
 * segment and the session value as the Authorization header.
 */
package com.symerex.client.rest;

import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Observable;

import com.symerex.client.rest.data.RecentsPostData;
import com.symerex.client.rest.data.RecentsResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface PrefsAPI {

    String RECENT_HOST = "/core/v5.1/prefs";
    String CARRIER_PROD_VER = "/{carrierproductversion}";
    String PROFILE_ID_PATH = "/{profile_id}";
    String REF_TYPE = "/{ref_type}";
    String RECENT_ROOT = RECENT_HOST + CARRIER_PROD_VER;
    String RECENT_SUB_URL = RECENT_HOST + CARRIER_PROD_VER + PROFILE_ID_PATH;

    String GET_RECENT_URL = RECENT_HOST + CARRIER_PROD_VER + PROFILE_ID_PATH + "/recents.json";
    String GET_RECENT_HISTORY = RECENT_HOST + CARRIER_PROD_VER + PROFILE_ID_PATH + "/recents/history.json";
    /**
     * Same path as GET_RECENT_URL; only the HTTP method tells the read apart from the add.
     */
    String ADD_RECENT_URL = RECENT_HOST + CARRIER_PROD_VER + PROFILE_ID_PATH + "/recents.json";


    String DELETE_RECENT_URL = RECENT_HOST + CARRIER_PROD_VER + PROFILE_ID_PATH + "/recents/{recent_id}.json";

    @Headers("Cache-Control: " + MobiRestConnector.CACHE_TIME_ZERO)
    @GET(GET_RECENT_URL)
    Observable<RecentsResponse> getRecents(
            @Path("profile_id") String profileId,
            @Header("Authorization") String sid,
            @Query("category") String category,
            @Query("completed") String completed,
            @Query("ref_type") String refType,
            @Query("lineup") String lineupId,
            @Query("length") String length);

    /**
     * Returns a Call rather than an Rx type, so the caller runs it with execute or enqueue; it
     * carries the same no-cache header as getRecents.
     */
    @Headers("Cache-Control: " + MobiRestConnector.CACHE_TIME_ZERO)
    @GET(GET_RECENT_HISTORY)
    Call<RecentsResponse> getRecentsHistory(
            @Path("profile_id") String profileId,
            @Header("Authorization") String sid,
            @Query("recent_id_list") String recentId);

    @POST(ADD_RECENT_URL)
    Completable addRecents(
            @Path("profile_id") String profileId,
            @Header("Authorization") String sid,
            @Body RecentsPostData recentsPostData);

    @DELETE(DELETE_RECENT_URL)
    Completable removeRecents(
            @Path("profile_id") String profileId,
            @Header("Authorization") String sid,
            @Path("recent_id") String recentId
    );
}
