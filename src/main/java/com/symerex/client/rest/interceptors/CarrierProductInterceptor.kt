package com.symerex.client.rest.interceptors

import com.symerex.client.rest.MobiRestSettings
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Fills the {carrierproductversion} placeholder that the API paths hold, and that no method binds,
 * with the carrier/product/version of the settings; while none is set the path goes out as it is.
 */
class CarrierProductInterceptor(private val settings: MobiRestSettings) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val url = request.url.toString()
        val carrierProductVersion = settings.carrierProductVersion.trim('/')
        if (!url.contains(PLACEHOLDER) || carrierProductVersion.isEmpty()) {
            return chain.proceed(request)
        }
        val filled = url.replace(PLACEHOLDER, carrierProductVersion)
        return chain.proceed(request.newBuilder().url(filled).build())
    }

    private companion object {
        /** The placeholder as it stands in an encoded path. */
        const val PLACEHOLDER = "%7Bcarrierproductversion%7D"
    }
}
