/*
 * Builds Retrofit with addMobiCallAdapterFactories over an OkHttp client whose only interceptor
 * answers every request itself and never calls proceed, so no network is touched. The three
 * ProfilesApi methods cover an Rx Single, a plain Call and a Completable. The tests check which
 * exception type each failure becomes and which diagnostic code RestUtil.diagnosticCode reads from
 * it.
 */
package com.symerex.client.rest.diagcodes

import com.symerex.client.rest.RestUtil
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Single
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Protocol
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody
import okhttp3.ResponseBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.http.GET
import java.io.IOException

class DiagnosticCodeAdaptersTest {

    interface ProfilesApi {
        @GET("profiles")
        fun getListOfProfiles(): Single<ResponseBody>

        @GET("profile")
        fun getCurrentProfile(): Call<ResponseBody>

        @GET("other")
        fun notMapped(): Completable
    }

    /** Answers "profiles" with a 500, fails "profile" with an I/O error and answers anything else with a 404. */
    private val server = Interceptor { chain ->
        val request = chain.request()
        // The match is on the encoded path, so the leading slash is part of each key. An exception
        // thrown here reaches the caller as an I/O failure of the call.
        when (request.url.encodedPath) {
            "/profile" -> throw IOException("offline")
            else -> Response.Builder().request(request).protocol(Protocol.HTTP_1_1)
                .code(if (request.url.encodedPath == "/profiles") 500 else 404).message("error")
                .body("{}".toResponseBody()).build()
        }
    }

    private val api = Retrofit.Builder()
        .baseUrl("http://localhost/")
        .client(OkHttpClient.Builder().addInterceptor(server).build())
        .addMobiCallAdapterFactories()
        .build()
        .create(ProfilesApi::class.java)

    @Test
    fun rxHttpErrorsCarryTheMethodsCode() {
        val error = runCatching { api.getListOfProfiles().blockingGet() }.exceptionOrNull()
        assertTrue(error is ExtendedHttpException)
        assertEquals(500, (error as ExtendedHttpException).code())
        // The profiles method maps to code 8, and its 500 also counts as a network or server
        // error.
        assertEquals(8, RestUtil.diagnosticCode(error))
        assertTrue(RestUtil.isNetworkOrServerError(error))
    }

    @Test
    fun plainCallIoErrorsCarryTheMethodsCode() {
        try {
            api.getCurrentProfile().execute()
            fail()
        } catch (e: ExtendedIOException) {
            assertEquals("offline", e.message)
            assertEquals(7, RestUtil.diagnosticCode(e))
            // The code is still found when the exception is wrapped as the cause of another one.
            assertEquals(7, RestUtil.diagnosticCode(RuntimeException(e)))
        }
    }

    @Test
    fun methodsWithoutACodeGiveNull() {
        val error = runCatching { api.notMapped().blockingAwait() }.exceptionOrNull()
        assertEquals(404, (error as ExtendedHttpException).code())
        // notMapped fails with the same wrapped HTTP error, but it has no code, so the lookup
        // yields null.
        assertNull(RestUtil.diagnosticCode(error))
    }
}
