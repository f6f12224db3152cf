/*
 * Declares the Retrofit interface for the core backend, plus one platform path: each method maps
 * to one HTTP request whose path comes from the ACCOUNTS or PREFS constant or a literal, with
 * @Path, @Query, @Header and @Body filling in the rest. The return types are mixed: RxJava 3
 * Single, Observable and Completable, RxJava 1 rx.Single and rx.Completable, and plain Retrofit
 * Call. The Retrofit instance that builds this interface therefore needs a call adapter for each
 * of these, and callers subscribe or enqueue with the matching library. Most account calls carry
 * an Authorization header and a profile id in the path. The interface holds no state beyond its
 * two path constants.
 */
package com.symerex.client.rest;

import com.google.gson.JsonObject;
import com.symerex.client.rest.data.AddProfilePostData;
import com.symerex.client.rest.data.OTTPlaybackInstructions;
import com.symerex.client.rest.data.ParentalControl;
import com.symerex.client.rest.data.Profile;
import com.symerex.client.rest.data.ProfileListResponse;
import com.symerex.client.rest.data.PurchasedResponse;
import com.symerex.client.rest.data.TemplateResponse;
import com.symerex.client.rest.data.UpdatePinPostData;
import com.symerex.client.rest.data.UpgradeCheck;
import com.symerex.client.rest.data.Vids;
import com.symerex.client.rest.data.device.Device;
import com.symerex.client.rest.data.device.DeviceRegisterResponse;
import com.symerex.client.rest.data.device.DeviceStatus;
import com.symerex.client.rest.data.remotelogging.RemoteLoggingConfigResponse;
import com.symerex.client.rest.settings.ProfileSettings;

import java.util.Map;

import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Single;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * The core backend: the account's profiles and their settings, devices, the launch templates, the
 * dictionary, remote logging, purchases, offers, VIDs, the PCD fail-open answer and app upgrades.
 * As in the other REST interfaces, {carrierproductversion} is left for the client's interceptors.
 */
public interface CoreAPI {

    /**
     * Base of the account-scoped paths; each user appends its own segments, e.g. ACCOUNTS +
     * "/{loggedInProfileId}/profiles.json" gives
     * "core/v5/accounts/{carrierproductversion}/{loggedInProfileId}/profiles.json". The
     * concatenation has to stay a compile-time constant because annotation values must be
     * constants.
     */
    String ACCOUNTS = "core/v5/accounts/{carrierproductversion}";
    String PREFS = "core/v5.1/prefs/{carrierproductversion}/{profile_id}";

    /**
     * Takes no profile id at all: the Authorization header is the request's only input.
     */
    @GET("core/v5/session/{carrierproductversion}/current/profile.json")
    Single<Profile> getCurrentProfile(@Header("Authorization") String authorization);

    /**
     * The profile named in the path is the one signed in; the answer lists the account's profiles.
     */
    @GET(ACCOUNTS + "/{loggedInProfileId}/profiles.json")
    Single<ProfileListResponse> getListOfProfiles(@Header("Authorization") String authorization,
                                                  @Path("loggedInProfileId") String loggedInProfileId);

    /**
     * Same path as the list, but POST: the path holds the signed-in profile, the profile_id query
     * names the profile to change, and the body carries its new values.
     */
    @POST(ACCOUNTS + "/{loggedInProfileId}/profiles.json")
    Single<Profile> updateProfile(@Header("Authorization") String authorization,
                                  @Path("loggedInProfileId") String loggedInProfileId,
                                  @Query("profile_id") String profileId,
                                  @Body Profile profile);

    /**
     * Unlike the other profile calls, the signed-in profile goes as the logged_in_profile_id
     * query, and the path has no profile segment.
     */
    @POST(ACCOUNTS + "/profiles.json")
    Single<Profile> addNewProfile(@Header("Authorization") String authorization,
                                  @Query("logged_in_profile_id") String loggedInProfileId,
                                  @Body AddProfilePostData profile);

    /**
     * Same path as the list and the update; the profile_id query names the profile to delete. As a
     * Completable, only success or failure reaches the caller, not any response body.
     */
    @DELETE(ACCOUNTS + "/{loggedInProfileId}/profiles.json")
    Completable deleteProfile(@Header("Authorization") String authorization,
                              @Path("loggedInProfileId") String loggedInProfileId,
                              @Query("profile_id") String profileId);

    /** Sets the account PIN from the profile's session (an admin profile's token). */
    @PUT(ACCOUNTS + "/{profile_id}/account/pin.json")
    Completable updateAccountPin(@Header("Authorization") String authorization,
                                 @Path("profile_id") String profileId,
                                 @Body UpdatePinPostData pin);

    /** Turns the account's parental control on or off from the profile's session. */
    @PUT(ACCOUNTS + "/{profile_id}/account/parental_control.json")
    Completable updateParentalControl(@Header("Authorization") String authorization,
                                      @Path("profile_id") String profileId,
                                      @Body ParentalControl parentalControl);

    /**
     * The profile id comes before the Authorization header here, the reverse of the account calls.
     * The name query selects one setting; Retrofit leaves a null query out, so a null name sends
     * none.
     */
    @GET(PREFS + "/settings.json")
    Observable<ProfileSettings> getProfileSettings(@Path("profile_id") String profileId,
                                                   @Header("Authorization") String authorization,
                                                   @Query("name") String settingName);

    /**
     * Same path as the read, sent as POST with the whole settings object as body; the answer is
     * emitted as settings too.
     */
    @POST(PREFS + "/settings.json")
    Observable<ProfileSettings> updateProfileSettings(@Path("profile_id") String profileId,
                                                      @Header("Authorization") String authorization,
                                                      @Body ProfileSettings settings);

    /** Registers (or updates) this device; trigger tells what started the registration. */
    @POST(ACCOUNTS + "/{profile_id}/devices.json")
    Single<DeviceRegisterResponse> registerDevice(@Header("x-registration-trigger") String trigger,
                                                  @Header("Authorization") String authorization,
                                                  @Body Device device,
                                                  @Path("profile_id") String profileId);

    /**
     * Returns an RxJava 1 rx.Completable, unlike the RxJava 3 types around it. The native device
     * id goes as a query here, while the status call puts it in the path.
     */
    @DELETE(ACCOUNTS + "/{profile_id}/devices.json")
    rx.Completable deregisterDevice(@Header("Authorization") String authorization,
                                    @Path("profile_id") String profileId,
                                    @Query("native_device_id") String nativeDeviceId);

    /**
     * Both the profile and the native device id are path segments, so neither may be null when
     * this call is built.
     */
    @GET(ACCOUNTS + "/{profile_id}/devices/{native_device_id}/status.json")
    Single<DeviceStatus> checkDeviceStatus(@Header("Authorization") String authorization,
                                           @Path("profile_id") String profileId,
                                           @Path("native_device_id") String nativeDeviceId);

    /** The URL template of one media type (live, vod, recording) for this device. */
    @GET("core/v5/templates/{carrierproductversion}/{type}.json")
    Single<TemplateResponse> getTemplate(@Path("type") String type,
                                         @Query("request_type") String requestType,
                                         @Query("device_type") String deviceType,
                                         @Query("app_version") String appVersion,
                                         @Query("drm") String drm,
                                         @Query("locale") String locale,
                                         @Query("device_name") String deviceName,
                                         @Query("firmware") String firmware,
                                         @Query("platform") String platform,
                                         @Query("secure") String secure,
                                         @Query("retry") int retry,
                                         @Header("x-request-context") String requestContext);

    /**
     * Sends no Authorization header; source picks the dictionary file, and the answer is left as a
     * raw JsonObject for the caller to read.
     */
    @GET("core/v5/dictionary/{carrierproductversion}/{source}.json")
    Observable<JsonObject> getStaticDictionary(@Path("source") String source);

    /**
     * Sends the region query; the call just below uses the same path but sends partner_id instead.
     */
    @GET("core/v5/remote_logging/{carrierproductversion}/{user_id}/config.json")
    Single<RemoteLoggingConfigResponse> getRemoteLoggingConfig(@Path("user_id") String userId,
                                                               @Header("Authorization") String authorization,
                                                               @Query("platform") String platform,
                                                               @Query("device_key") String deviceKey,
                                                               @Query("app_version") String appVersion,
                                                               @Query("region") String region);

    /**
     * Same URL as getRemoteLoggingConfig; it differs only in sending the partner_id query where
     * that call sends region.
     */
    @GET("core/v5/remote_logging/{carrierproductversion}/{user_id}/config.json")
    Single<RemoteLoggingConfigResponse> getRemoteLoggingConfigWithPartnerId(@Path("user_id") String userId,
                                                                            @Header("Authorization") String authorization,
                                                                            @Query("platform") String platform,
                                                                            @Query("device_key") String deviceKey,
                                                                            @Query("app_version") String appVersion,
                                                                            @Query("partner_id") String partnerId);

    /**
     * Paging goes as strings: offset and length are passed through unchanged, and null values are
     * left out of the query. offer_ids narrows the answer to the named offers.
     */
    @GET("core/v5/vending/{carrierproductversion}/{user_id}/purchased.json")
    Observable<PurchasedResponse> getPurchased(@Header("Authorization") String authorization,
                                               @Path("user_id") String userId,
                                               @Query("type") String type,
                                               @Query("offset") String offset,
                                               @Query("length") String length,
                                               @Query("offer_ids") String offerIds);

    /** The offers' details, as the offer backend answers them. */
    @GET("core/v5/vending/{carrierproductversion}/offers.json")
    Observable<JsonObject> getOfferDetailsObservable(@Query("offer_ids") String offerIds,
                                                     @Header("x-request-context") String requestContext);

    /** How to open each OTT provider's app, keyed by provider. */
    @GET("core/v5/ott/{carrierproductversion}/playback_instructions.json")
    Call<Map<String, OTTPlaybackInstructions>> getPlaybackInstructions(@Query("device_name") String deviceName,
                                                                       @Query("app_version") String appVersion,
                                                                       @Query("platform") String platform,
                                                                       @Query("device_model") String deviceModel,
                                                                       @Query("device_type") String deviceType);

    /**
     * The only path here under platform/v1 rather than core; it has no {carrierproductversion}
     * segment and sends no Authorization header, so the product group is its whole input.
     */
    @GET("platform/v1/vid/{product_group}/vids.json")
    Single<Vids> getVidsForProductGroup(@Path("product_group") String productGroup);

    /** The PCD answer to use while the PCD backend cannot be reached. */
    @GET("core/v5/pcd/{carrierproductversion}/fail_open.json")
    Single<JsonObject> getPcdFailOpen(@Query("device_name") String deviceName,
                                      @Query("app_version") String appVersion,
                                      @Query("platform") String platform,
                                      @Query("os_version") String osVersion,
                                      @Query("device_model") String deviceModel,
                                      @Query("locale") String locale,
                                      @Query("language") String language);

    /**
     * Returns an RxJava 1 rx.Single. The path carries the product group, and the query set matches
     * checkForAppUpgrade's.
     */
    @GET("core/v5/upgrade/{carrierproductversion}/{product_group}/check.json")
    rx.Single<UpgradeCheck> checkForAppVersionUpgrade(@Path("product_group") String productGroup,
                                                      @Query("app_version") String appVersion,
                                                      @Query("locale") String locale,
                                                      @Query("os_version") String osVersion,
                                                      @Query("os_name") String osName,
                                                      @Query("os_type") String osType,
                                                      @Query("device_type") String deviceType,
                                                      @Query("manufacturer_name") String manufacturerName,
                                                      @Query("manufacturer") String manufacturer,
                                                      @Query("language") String language);

    /**
     * The same check without the product group segment in the path, also as an RxJava 1 rx.Single.
     */
    @GET("core/v5/upgrade/{carrierproductversion}/check.json")
    rx.Single<UpgradeCheck> checkForAppUpgrade(@Query("app_version") String appVersion,
                                               @Query("locale") String locale,
                                               @Query("os_version") String osVersion,
                                               @Query("os_name") String osName,
                                               @Query("os_type") String osType,
                                               @Query("device_type") String deviceType,
                                               @Query("manufacturer_name") String manufacturerName,
                                               @Query("manufacturer") String manufacturer,
                                               @Query("language") String language);

    /** The OTT provider apps offered, of the given comma-separated provider types (all when null). */
    @GET("core/v5/ott/{carrierproductversion}/providers.json")
    Call<com.symerex.client.rest.data.OttProviderResponse> getOttProviders(@Query("provider_types") String providerTypes);

    /**
     * The client config: the backend's feature switches and settings for this carrier, product and version, which
     * the start-up sequence loads (LoadClientConfigTask) over the values shipped with the app.
     */
    @GET("core/v5/config/{carrierproductversion}/client_config.json")
    Single<JsonObject> getClientConfig();
}
