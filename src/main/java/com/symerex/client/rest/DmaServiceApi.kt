package com.symerex.client.rest

import io.reactivex.rxjava3.core.Observable as Observable2
import com.symerex.platform.core.dto.DmaResponse
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.Query

/**
 * Interface used to query the DMA endpoint.
 */
interface DmaServiceApi {

    /**
     * Returns device's DMA given [zip], [forwardedFor], and [ip].
     */
    @GET("core/v5/{carrierproductversion}/dma.json")
    @Headers("Content-Type:application/json")
    fun getDMA(@Query("zip") zip: String,
               @Header("X-Forwarded-For") forwardedFor: String,
               @Query("ip") ip: String): Observable2<DmaResponse>

    /**
     * Returns device's DMA given [zip], [carrierProductVersion], and [ip].
     */
    @GET("core/v5/{carrierproductversion}/dma.json")
    @Headers("Content-Type:application/json")
    fun getDMA(@Header("x-app-options") carrierProductVersion: String,
               @Query("zip") zip: String?,
               @Header("X-Forwarded-For") forwardedFor: String?,
               @Query("ip") ip: String?): Observable2<DmaResponse>
}
