package com.symerex.client.auth

import okhttp3.Interceptor
import okhttp3.Response

/**
 * Keeps the access token of the calls that carry one current: an expired token is refreshed before
 * the call goes out, and a call that the server answers with 401 is refreshed and sent once more
 * with the new token. Calls without an Authorization header pass as they are.
 */
class AuthErrorInterceptor(private val controller: AuthController) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        var request = chain.request()
        if (request.header(AUTHORIZATION) == null) {
            return chain.proceed(request)
        }
        if (controller.isAccessTokenExpired) {
            val result = controller.refreshAccessToken(false, false)
            if (result.isSuccessful) {
                request = withCurrentToken(request.newBuilder(), request.header(AUTHORIZATION)!!)
            }
        }
        val response = chain.proceed(request)
        if (response.code != UNAUTHORIZED) {
            return response
        }
        val result = controller.refreshAccessToken(true, false)
        if (!result.isSuccessful) {
            return response
        }
        response.close()
        return chain.proceed(withCurrentToken(request.newBuilder(), request.header(AUTHORIZATION)!!))
    }

    /** The request with the controller's token, in the form (bearer or bare) the call used. */
    private fun withCurrentToken(builder: okhttp3.Request.Builder, sent: String) =
        builder.header(AUTHORIZATION, (if (sent.startsWith(BEARER)) controller.bearerToken else controller.accessToken) ?: sent).build()

    private companion object {
        const val AUTHORIZATION = "Authorization"
        const val BEARER = "Bearer "
        const val UNAUTHORIZED = 401
    }
}
