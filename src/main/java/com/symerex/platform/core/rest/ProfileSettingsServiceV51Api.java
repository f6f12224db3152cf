package com.symerex.platform.core.rest;

import com.symerex.platform.core.dto.Settings;

import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

import rx.Observable;

/**
 * Client specification for the Profile Settings Service
 *
 */
public interface ProfileSettingsServiceV51Api
{

    /**
     * Gets Profile Settings
     * @param profileId profile id
     * @param authorizationHeader authorization header
     * @param name setting name
     * @return {@link Observable} of type {@link Settings} that wraps the result
     */
    @GET("core/v5.1/prefs/{carrierproductversion}/{profile_id}/settings.json")
    @Headers("Content-Type:application/json")
    Observable<Settings> getProfileSettings(
            @Path("profile_id") String profileId,
            @Header("Authorization") String authorizationHeader,
            @Query("name") String name
	);
    
    
    /**
     * Gets Profile Settings
     * @param profileId profile id
     * @param authorizationHeader authorization header
     * @param name setting name
     * @return {@link Observable} of type {@link Settings} that wraps the result
     */
    @GET("core/v5.1/prefs/{carrierproductversion}/{profile_id}/settings.json")
    @Headers("Content-Type:application/json")
    Observable<Settings> getProfileSettings(
            @Header("x-app-options") String appOptionsparam,
            @Path("profile_id") String profileId,
            @Header("Authorization") String authorizationHeader,
            @Query("name") String name
	);

    /**
     * Create or update Profile preference
     * @param profileId profile id
     * @param authorizationHeader authorization header
     * @param settings settings to store
     * @return {@link Observable} of type {@link Void}
     */
    @POST("core/v5.1/prefs/{carrierproductversion}/{profile_id}/settings.json")
    @Headers("Content-Type:application/json")
    Observable<Void> postProfileSettings(
    		@Path("profile_id") String profileId,
    		@Header("Authorization") String authorizationHeader,
            @Body Settings settings
); 
    
    /**
     * Create or update Profile preference
     * @param profileId profile id
     * @param authorizationHeader authorization header
     * @param settings settings to store
     * @return {@link Observable} of type {@link Void}
     */
    @POST("core/v5.1/prefs/{carrierproductversion}/{profile_id}/settings.json")
    @Headers("Content-Type:application/json")
    Observable<Void> postProfileSettings(
    		@Header("x-app-options") String appOptionsparam,
    		@Path("profile_id") String profileId,
    		@Header("Authorization") String authorizationHeader,
            @Body Settings settings
); 
    
    /**
     * Deletes Profile preference setting value
     * @param profileId profile id
     * @param authorizationHeader authorization header
     * @param name setting name
     * @return {@link Observable} of type {@link Void}
     */
    @DELETE("core/v5.1/prefs/{carrierproductversion}/{profile_id}/settings.json")
    @Headers("Content-Type:application/json")
    Observable<Void> deleteProfileSettings(
    		@Path("profile_id") String profileId,
            @Header("Authorization") String authorizationHeader,
            @Query("name") String name
	);
    
    /**
     * Deletes Profile preference setting value
     * @param profileId profile id
     * @param authorizationHeader authorization header
     * @param name setting name
     * @return {@link Observable} of type {@link Void}
     */
    @DELETE("core/v5.1/prefs/{carrierproductversion}/{profile_id}/settings.json")
    @Headers("Content-Type:application/json")
    Observable<Void> deleteProfileSettings(
    		@Header("x-app-options") String appOptionsparam,
    		@Path("profile_id") String profileId,
            @Header("Authorization") String authorizationHeader,
            @Query("name") String name
	);
    
}
