package com.symerex.client.connect.core.eas.rest;

import io.reactivex.rxjava3.core.Single;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Query;

/**
 * The emergency alert service (EAS): the alerts in force now for the given FIPS codes (the
 * counties of the active profile).
 */
public interface EAS {

    /**
     * The EAS alerts in force for the FIPS codes (comma-separated).
     */
    @GET("core/v5/alerts/{carrierproductversion}/eas.json")
    @Headers("Content-Type:application/json")
    Single<AlertsResponse> getAlerts(@Query("fips_code") String fipsCodes);

    /**
     * The EAN alerts (emergency action notifications) in force for the FIPS codes (comma-separated).
     */
    @GET("core/v5/alerts/{carrierproductversion}/ean.json")
    @Headers("Content-Type:application/json")
    Single<AlertsResponse> getEanAlerts(@Query("fips_code") String fipsCodes);
}
