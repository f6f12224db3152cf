package com.symerex.client.rest

import okhttp3.Interceptor
import okhttp3.Response
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

/**
 * Adds the logging headers to every request: the ones set through [setLoggingHeader] (profile id,
 * operator, app version and the like), the session id, a fresh client request id and the user
 * agent. A header that the request already carries is left as it is.
 */
class LoggingHeadersInterceptor : Interceptor {

    companion object {
        private val loggingHeaders = ConcurrentHashMap<String, String>()

        @Volatile
        private var sessionId: UUID? = null

        @Volatile
        private var userAgent: String? = null

        /** A null value removes the header. */
        @JvmStatic
        fun setLoggingHeader(key: String, value: String?) {
            if (value == null) {
                loggingHeaders.remove(key)
            } else {
                loggingHeaders[key] = value
            }
        }

        @JvmStatic
        fun setSessionId(id: UUID?) {
            sessionId = id
        }

        @JvmStatic
        fun setUserAgent(agent: String?) {
            userAgent = agent
        }
    }

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val builder = request.newBuilder()
        fun add(name: String, value: String?) {
            if (value != null && request.header(name) == null) {
                builder.header(name, value)
            }
        }
        for ((name, value) in loggingHeaders) {
            add(name, value)
        }
        add(MobiRestConnector.LoggingHeaders.SID, sessionId?.toString())
        add(MobiRestConnector.LoggingHeaders.CLIENT_REQUEST_ID, UUID.randomUUID().toString())
        add("User-Agent", userAgent)
        return chain.proceed(builder.build())
    }
}
