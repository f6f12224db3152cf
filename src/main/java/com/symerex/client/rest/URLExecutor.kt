/*
 * Fires a blocking GET at an arbitrary URL through an OkHttp client with a 15-second connect
 * timeout and header logging.
 */
package com.symerex.client.rest

import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import java.util.concurrent.TimeUnit

class URLExecutor
{
    companion object {
        /**
         * This timeout applies only to connecting, so read and write timeouts keep OkHttp's
         * defaults.
         */
        private const val TIMEOUT_SECONDS = 15L
    }

    // The client is built on the first triggerUrl call and reused afterwards.
    private var httpClient: OkHttpClient? = null

    private fun getClient(): OkHttpClient {
        val builder = OkHttpClient.Builder().apply {
            //timeout
            connectTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)

            addInterceptor(LoggingHeadersInterceptor())
        }

        return builder.build()
    }

    private fun getEventClient(): OkHttpClient {
        if (httpClient == null) {
            httpClient = getClient()
        }

        return httpClient!!
    }

    fun triggerUrl(url: String): Response {
        val eventClient = getEventClient()
        val requestBuilder = Request.Builder().apply {
            method("GET", null)
            url(url)
        }

        // This call blocks the calling thread, and the caller gets the open Response and must
        // close it.
        val response = eventClient.newCall(requestBuilder.build()).execute()
        return response
    }
}
