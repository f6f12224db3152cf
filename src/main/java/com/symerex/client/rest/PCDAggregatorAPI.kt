/*
 * Declares two Retrofit GET calls to an aggregator service that fetch a Carousel or a Screen for a
 * profile. Both are authorized by a bearer header and carry an echo IP header. Both paths start
 * with a slash, so Retrofit resolves them against the host root and drops any path that is part of
 * the base URL.
 */
package com.symerex.client.rest

import io.reactivex.rxjava3.core.Observable as Observable2
import com.symerex.client.rest.data.Carousel
import com.symerex.client.rest.data.Screen
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.QueryMap

/**
 * Each call returns a cold Observable, and the request runs once per subscription.
 */
interface PCDAggregatorAPI {
    /**
     * The query parameters come only from queryMap, so the caller chooses the set, and Retrofit
     * rejects a map that holds a null key or value.
     */
    @GET("/aggregator/v1/carousels/{carrierproductversion}/{profileId}/{carousel_name}.json")
    fun getCarouselDetails(
            @Path("profileId") profileId: String,
            @Path("carousel_name") carouselName: String,
            @Header("Authorization") authTokenBearer: String,
            @Header("x-symerex-echo-ip") echoIp: String,
            @QueryMap queryMap: Map<String, String>
    ): Observable2<Carousel>

    /**
     * Nullable query arguments are left out of the URL when they are null. Non-null ones are
     * always sent, even when empty. The shouldIncludeAdDetails and dev_lat values are written as
     * Boolean and Int text.
     */
    @GET("/aggregator/v1/screens/{carrierproductversion}/{profileId}/{screen_name}.json")
    fun getScreenDetails(
            @Path("profileId") profileId: String,
            @Path("screen_name") screenName: String,
            @Header("Authorization") authTokenBearer: String,
            @Header("x-symerex-echo-ip") echoIp: String,
            @Query("offer_ids") offerId: String,
            @Query("region") region: String,
            @Query("lineup") lineup: String?,
            @Query("network") network: String?,
            @Query("rating") rating: String?,
            @Query("provider_id") providerId: String?,
            @Query("genres") genres: String?,
            @Query("person_id") personId: String?,
            @Query("page_cursor") pageCursor: String?,
            @Query("length") length: String,
            @Query("asset_count") assetCount: String?,
            @Query("pcd_population") pcdPopulation: String?,
            @Query("is_out_of_home_enabled") isOOH: String,
            @Query("include_ad_details") shouldIncludeAdDetails: Boolean?,
            @Query("app_name") appName: String,
            @Query("app_type") appType: String,
            @Query("device_id") deviceId: String,
            @Query("dev_lat") isLimitAdTrackingEnabled: Int?,
            @Query("device_type") deviceType: String,
            @Query("mvpd") multiChannelVideoDistributor: String,
            @Query("size") adSize: String,
            @Query("device_lang") deviceLanguage: String,
            @Query("device_country") deviceCountry: String,
            @Query("device_make") deviceManufacturer: String,
            @Query("device_model") deviceModelNo: String,
            @Query("device_brand") deviceBrand: String,
            @Query("platform") platform: String,
            @Query("correlator") correlator: String?,
            @Query("organization") organization: String?,
            @Query("locale_lang") localeLang: String,
            @Query("locale_country") localeCountry: String,
            @Query("mandatory_filter") mandatoryFilter: String?
    ): Observable2<Screen>
}
