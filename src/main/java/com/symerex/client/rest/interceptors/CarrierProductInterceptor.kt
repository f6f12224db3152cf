package com.symerex.client.rest.interceptors

import com.symerex.client.rest.MobiRestSettings
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Fills the {carrierproductversion} placeholder that the API paths hold, and that no method binds,
 * with the carrier/product/version of the settings.
 */
class CarrierProductInterceptor(private val settings: MobiRestSettings) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val url = request.url.toString()
        if (!url.contains(PLACEHOLDER)) {
            return chain.proceed(request)
        }
        val filled = url.replace(PLACEHOLDER, settings.carrierProductVersion.trim('/'))
        return chain.proceed(request.newBuilder().url(filled).build())
    }

    private companion object {
        /** The placeholder as it stands in an encoded path. */
        const val PLACEHOLDER = "%7Bcarrierproductversion%7D"
    }
}
