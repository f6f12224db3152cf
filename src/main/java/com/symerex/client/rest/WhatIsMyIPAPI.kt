package com.symerex.client.rest

import io.reactivex.rxjava3.core.Single as DmaSingles
import com.symerex.client.rest.data.WhatIsMyIpApiResponse
import retrofit2.http.GET
import retrofit2.http.Path

/**
 * Interface used to query what public IP our device has.
 */
interface WhatIsMyIPAPI {

    /**
     * Retrieve public IP.
     */
    @GET("/core/v1/location/{carrierproductversion}/ip_address")
    fun getEchoIp(@Path(value = "carrierproductversion", encoded = true) carrierProductVersion: String?) : DmaSingles<WhatIsMyIpApiResponse>
}
