/*
 * Declares the Retrofit calls that register, list, check and remove a profile's devices under the
 * core v5 accounts path; each returns an RxJava Observable of the reply. Every operation comes in
 * two overloads with the same route, and the second takes an extra leading value sent as the
 * x-app-options header. Every call sends an Authorization header, and all but checkDeviceStatus
 * also send x-symerex-sid. Registration, removal and listing pick the device through the
 * native_device_id query parameter.
 */
package com.symerex.platform.core.rest;

import com.symerex.platform.core.dto.Device;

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
 * Account Manager Device Service
 */
public interface AccountManagerDeviceServiceApi  {
  /**
   * Register a user device.
   * 
   * @return Observable<Device>
   */
  @Headers({
    "Content-Type:application/json"
  })
  @POST("core/v5/accounts/{carrierproductversion}/{profile_id}/devices.json")
  Observable<Device>
  addUpdateDevice(
    @Path("profile_id") String profileId, @Header("Authorization") String authorization, @Header("x-symerex-sid") String xSymerexSid, @Query("native_device_id") String nativeDeviceId, @Body Device device    
  );

  
  /**
   * Same POST as the overload above, with the Device serialized as the JSON body. The extra first
   * argument becomes the x-app-options header, and Retrofit leaves that header out when the value
   * is null.
   */
  @Headers({
    "Content-Type:application/json"
  })
  @POST("core/v5/accounts/{carrierproductversion}/{profile_id}/devices.json")
  Observable<Device>
  addUpdateDevice(
                      @Header("x-app-options") String xAppContext,
    @Path("profile_id") String profileId, @Header("Authorization") String authorization, @Header("x-symerex-sid") String xSymerexSid, @Query("native_device_id") String nativeDeviceId, @Body Device device    
  );
  
  


  /**
   * Get a device status for a profile.
   * 
   * @return Observable<Object>
   */
  @GET("core/v5/accounts/{carrierproductversion}/{profile_id}/devices/{native_device_id}/status.json")
  @Headers({
    "Content-Type:application/json"
  })
  Observable<Object>
  checkDeviceStatus(
  @Path("profile_id") String profileId,  @Path("native_device_id") String nativeDeviceId, @Header("Authorization") String authorization    
  );


  /**
   * Here the device id is a path segment, so Retrofit rejects a null nativeDeviceId. The other
   * calls send the id as a query parameter, which is simply omitted when null.
   */
  @GET("core/v5/accounts/{carrierproductversion}/{profile_id}/devices/{native_device_id}/status.json")
  @Headers({
    "Content-Type:application/json"
  })
  Observable<Object>
  checkDeviceStatus(
          @Header("x-app-options") String xAppContext,
          @Path("profile_id") String profileId,  @Path("native_device_id") String nativeDeviceId, @Header("Authorization") String authorization    
  );
      

  /**
   * Deregister the user&#39;s device.
   * 
   * @return Observable<Void>
   */
  @DELETE("core/v5/accounts/{carrierproductversion}/{profile_id}/devices.json")
  @Headers({
    "Content-Type:application/json"
  })
  Observable<Void>
  deregisterDevice(
  @Path("profile_id") String profileId, @Header("Authorization") String authorization, @Header("x-symerex-sid") String xSymerexSid, @Query("native_device_id") String nativeDeviceId    
  );


  /**
   * Uses the same devices.json route as registration, with the device chosen by the
   * native_device_id query. The reply is typed Void, so only success or failure carries meaning.
   */
  @DELETE("core/v5/accounts/{carrierproductversion}/{profile_id}/devices.json")
  @Headers({
    "Content-Type:application/json"
  })
  Observable<Void>
  deregisterDevice(
                   @Header("x-app-options") String xAppContext,
    @Path("profile_id") String profileId, @Header("Authorization") String authorization, @Header("x-symerex-sid") String xSymerexSid, @Query("native_device_id") String nativeDeviceId    
  );
      

  /**
   * Get user&#39;s all devices.
   * 
   * @return Observable<Object>
   */
  @GET("core/v5/accounts/{carrierproductversion}/{profile_id}/devices.json")
  @Headers({
    "Content-Type:application/json"
  })
  Observable<Object>
  getAllDevices(
  @Path("profile_id") String profileId, @Header("Authorization") String authorization, @Header("x-symerex-sid") String xSymerexSid, @Query("native_device_id") String nativeDeviceId    
  );


  /**
   * Shares its route with the registration and removal calls; only the HTTP verb differs. The
   * reply is an untyped Object, so callers must inspect its structure themselves.
   */
  @GET("core/v5/accounts/{carrierproductversion}/{profile_id}/devices.json")
  @Headers({
    "Content-Type:application/json"
  })
  Observable<Object>
  getAllDevices(
                @Header("x-app-options") String xAppContext,
    @Path("profile_id") String profileId, @Header("Authorization") String authorization, @Header("x-symerex-sid") String xSymerexSid, @Query("native_device_id") String nativeDeviceId    
  );
      

  /**
   * Get the device statistics for this profile.
   * 
   * @return Observable<Object>
   */
  @GET("core/v5/accounts/{carrierproductversion}/{profile_id}/devices/stat.json")
  @Headers({
    "Content-Type:application/json"
  })
  Observable<Object>
  getDevicesAllowed(
  @Path("profile_id") String profileId, @Header("Authorization") String authorization, @Header("x-symerex-sid") String xSymerexSid    
  );


  /**
   * Reads stat.json for the profile and, unlike the list call, sends no native_device_id.
   */
  @GET("core/v5/accounts/{carrierproductversion}/{profile_id}/devices/stat.json")
  @Headers({
    "Content-Type:application/json"
  })
  Observable<Object>
  getDevicesAllowed(
                      @Header("x-app-options") String xAppContext,
    @Path("profile_id") String profileId, @Header("Authorization") String authorization, @Header("x-symerex-sid") String xSymerexSid    
  );
      
  
}
