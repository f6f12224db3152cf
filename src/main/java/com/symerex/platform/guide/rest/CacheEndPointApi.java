package com.symerex.platform.guide.rest;

import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Path;

import rx.Observable;

/**
 * Each eviction endpoint has two overloads, with and without the x-app-options header. Eviction by
 * name is a POST with the name placed before ".json", so "recs" gives admin/cache/evict/recs.json.
 * ConfigManager eviction is a GET to a fixed path. Retrofit URL-encodes the path value, so a "/"
 * inside a name does not add a path segment.
 */
public interface CacheEndPointApi {

    /**
     * API to evict the cache with the given name.
     *
     * @param xAppOptions The x-app-options standard header.
     * @param cacheName   The cache name that users want to evict/clear.
     * @return Observable contains void response.
     */
    @POST("admin/cache/evict/{cache_name}.json")
    @Headers("Content-Type:application/json")
    Observable<Void> invalidateRecommendationsCache(
            @Header("x-app-options") String xAppOptions,
            @Path("cache_name") String cacheName);

    /**
     * API to evict the cache with the given name.
     *
     * @param cacheName The cache name that users want to evict/clear.
     * @return Observable contains void response.
     */
    @POST("admin/cache/evict/{cache_name}.json")
    @Headers("Content-Type:application/json")
    Observable<Void> invalidateRecommendationsCache(@Path("cache_name") String cacheName);

    /**
     * API to clear the ConfigManager service cache.
     *
     * @param xAppOptions The x-app-options standard header.
     * @return Observable contains void response.
     */
    @GET("admin/cache/evict/configManager.json")
    @Headers("Content-Type:application/json")
    Observable<Void> invalidateConfigManagerCache(
            @Header("x-app-options") String xAppOptions);

    /**
     * API to clear the ConfigManager service cache.
     *
     * @return Observable contains void response.
     */
    @GET("admin/cache/evict/configManager.json")
    @Headers("Content-Type:application/json")
    Observable<Void> invalidateConfigManagerCache();
}
