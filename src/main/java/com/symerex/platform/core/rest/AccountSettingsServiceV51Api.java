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
 * Client specification for the Account Settings Service
 *
 */
public interface AccountSettingsServiceV51Api {

    /**
     * Gets Account Settings
     * @param profileId profile id
     * @param authorizationHeader authorization header
     * @param name setting name
     * @return {@link Observable} of type {@link Settings} that wraps the result
     */
    @GET("core/v5.1/prefs/{carrierproductversion}/{profile_id}/account/settings.json")
    @Headers("Content-Type:application/json")
    Observable<Settings> getAccountSettings(
            @Path("profile_id") String profileId,
            @Header("Authorization") String authorizationHeader,
            @Query("name") String name
	);
    
    /**
     * Gets Account Settings
     * @param profileId profile id
     * @param authorizationHeader authorization header
     * @param name setting name
     * @return {@link Observable} of type {@link Settings} that wraps the result
     */
    @GET("core/v5.1/prefs/{carrierproductversion}/{profile_id}/account/settings.json")
    @Headers("Content-Type:application/json")
    Observable<Settings> getAccountSettings(
            @Header("x-app-options") String appOptionsparam,
            @Path("profile_id") String profileId,
            @Header("Authorization") String authorizationHeader,
            @Query("name") String name
	);

    /**
     * Create or update Account preference
     * @param profileId profile id
     * @param authorizationHeader authorization header
     * @param settings settings to store
     * @return {@link Observable} of type {@link Void}
     */
    @POST("core/v5.1/prefs/{carrierproductversion}/{profile_id}/account/settings.json")
    @Headers("Content-Type:application/json")
    Observable<Void> postAccountSettings(
    		@Path("profile_id") String profileId,
    		@Header("Authorization") String authorizationHeader,
            @Body Settings settings
); 
    
    /**
     * Create or update Account preference
     * @param profileId profile id
     * @param authorizationHeader authorization header
     * @param settings settings to store
     * @return {@link Observable} of type {@link Void}
     */
    @POST("core/v5.1/prefs/{carrierproductversion}/{profile_id}/account/settings.json")
    @Headers("Content-Type:application/json")
    Observable<Void> postAccountSettings(
    		@Header("x-app-options") String appOptionsparam,
    		@Path("profile_id") String profileId,
    		@Header("Authorization") String authorizationHeader,
            @Body Settings settings
); 
    
    /**
     * Delete Account preference setting value
     * @param profileId profile id
     * @param authorizationHeader authorization header
     * @param name setting name
     * @return {@link Observable} of type {@link Void}
     */
    @DELETE("core/v5.1/prefs/{carrierproductversion}/{profile_id}/account/settings.json")
    @Headers("Content-Type:application/json")
    Observable<Void> deleteAccountSettings(
            @Path("profile_id") String profileId,
            @Header("Authorization") String authorizationHeader,
            @Query("name") String name
	);
    
    /**
     * Delete Account preference setting value
     * @param profileId profile id
     * @param authorizationHeader authorization header
     * @param name setting name
     * @return {@link Observable} of type {@link Void}
     */
    @DELETE("core/v5.1/prefs/{carrierproductversion}/{profile_id}/account/settings.json")
    @Headers("Content-Type:application/json")
    Observable<Void> deleteAccountSettings(
            @Header("x-app-options") String appOptionsparam,
            @Path("profile_id") String profileId,
            @Header("Authorization") String authorizationHeader,
            @Query("name") String name
	);
    
}
