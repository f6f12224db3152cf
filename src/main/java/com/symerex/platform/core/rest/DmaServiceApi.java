package com.symerex.platform.core.rest;

import com.symerex.platform.core.dto.DmaResponse;

import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.Query;

import rx.Observable;

/**
 * Client specification for the Dma service
 *
 */
public interface DmaServiceApi
{

    /**
     * Gets the DMA for a zip code or IP address
     * @param zip zip code for dma
     * @param ip ip address for dma
     * @param gzipForwardedFor X-Forwarded-For header value
     * @return {@link Observable} of type {@link DmaResponse} that wraps the result
     */
	@GET("core/v5/{carrierproductversion}/dma.json")
	@Headers("Content-Type:application/json")
	Observable<DmaResponse> getDMA(
			@Query("zip") String zip,
			@Header("X-Forwarded-For") String gzipForwardedFor,
			@Query("ip") String ip
    );
	
	/**
     * Gets the DMA for a zip code or IP address
     * @param zip zip code for dma
     * @param ip ip address for dma
     * @param gzipForwardedFor X-Forwarded-For header value
     * @return {@link Observable} of type {@link DmaResponse} that wraps the result
     */
	@GET("core/v5/{carrierproductversion}/dma.json")
	@Headers("Content-Type:application/json")
	Observable<DmaResponse> getDMA(
			@Header("x-app-options") String appOptionsparam,
			@Query("zip") String zip,
			@Header("X-Forwarded-For") String gzipForwardedFor,
			@Query("ip") String ip
    );
	
};
