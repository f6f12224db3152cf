/*
 * Declares Retrofit calls under the platform v5 accounts path that list and remove a profile's
 * devices, find profiles by email and search accounts; each returns an RxJava Observable. Every
 * operation has a second overload with the same route that adds a leading x-app-options header.
 * Parameters go only into the path and the query string, and no call here sends a request body.
 */
package com.symerex.platform.core.rest;

import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.Path;
import retrofit2.http.Query;

import rx.Observable;

/**
 * Account Manager Service
 */
public interface AccountManagerPlatformServiceApi  {
  /**
   * Get user&#39;s all devices.
   * 
   * @return Observable<Object>
   */
  @GET("platform/v5/accounts/{carrierproductversion}/{profile_id}/devices.json")
  @Headers({
    "Content-Type:application/json"
  })
  Observable<Object>
  getAllDevices(
  @Path("profile_id") String profileId    
  );


  /**
   * This is the x-app-options variant. These platform calls carry no Authorization or x-symerex-sid
   * header, unlike the core device API.
   */
  @GET("platform/v5/accounts/{carrierproductversion}/{profile_id}/devices.json")
  @Headers({
    "Content-Type:application/json"
  })
  Observable<Object>
  getAllDevices(
                 @Header("x-app-options") String xAppContext,
    @Path("profile_id") String profileId    
  );
      

  /**
   * De-register devices of the given profile_id.
   * 
   * @return Observable<Void>
   */
  @DELETE("platform/v5/accounts/{carrierproductversion}/{profile_id}/devices.json")
  @Headers({
    "Content-Type:application/json"
  })
  Observable<Void>
  deregisterDevice(
  @Path("profile_id") String profileId, @Query("native_device_id") String nativeDeviceId, @Query("updated_by") String updatedBy    
  );


  /**
   * Both the device id and the updated_by value travel as query parameters. Retrofit drops either
   * one from the URL when it is null, rather than sending it as text.
   */
  @DELETE("platform/v5/accounts/{carrierproductversion}/{profile_id}/devices.json")
  @Headers({
    "Content-Type:application/json"
  })
  Observable<Void>
  deregisterDevice(
                    @Header("x-app-options") String xAppContext,
    @Path("profile_id") String profileId, @Query("native_device_id") String nativeDeviceId, @Query("updated_by") String updatedBy    
  );
      

  /**
   * List the profiles with the given email.
   * 
   * @return Observable<Object>
   */
  @GET("platform/v5/accounts/{carrierproductversion}/profiles.json")
  @Headers({
    "Content-Type:application/json"
  })
  Observable<Object>
  getProfilesByEmail(
  @Query("email") String email, @Query("include_shared") Boolean includeShared    
  );


  /**
   * include_shared is a boxed Boolean, so passing null leaves the parameter out entirely;
   * otherwise Retrofit writes it as true or false.
   */
  @GET("platform/v5/accounts/{carrierproductversion}/profiles.json")
  @Headers({
    "Content-Type:application/json"
  })
  Observable<Object>
  getProfilesByEmail(
                      @Header("x-app-options") String xAppContext,
    @Query("email") String email, @Query("include_shared") Boolean includeShared    
  );
      

  /**
   * Search accounts by query parameters.
   * 
   * @return Observable<Object>
   */
  @GET("platform/v5/accounts/{carrierproductversion}/search.json")
  @Headers({
    "Content-Type:application/json"
  })
  Observable<Object>
  lookupAccounts(
  @Query("test_account_type") Object testAccountType, @Query("is_loggly_whitelisted") String isLogglyWhitelisted, @Query("is_in_home_whitelisted") String isInHomeWhitelisted    
  );


  /**
   * test_account_type is typed Object, so Retrofit sends whatever its string form is. The two
   * whitelist flags are plain strings rather than booleans.
   */
  @GET("platform/v5/accounts/{carrierproductversion}/search.json")
  @Headers({
    "Content-Type:application/json"
  })
  Observable<Object>
  lookupAccounts(
                  @Header("x-app-options") String xAppContext,
    @Query("test_account_type") Object testAccountType, @Query("is_loggly_whitelisted") String isLogglyWhitelisted, @Query("is_in_home_whitelisted") String isInHomeWhitelisted    
  );
      
  
}
