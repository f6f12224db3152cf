package com.symerex.client.rest.diagcodes

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.io.IOException

/**
 * This implementation of [Call] delegate everything to the real call, besides intercepting any
 * exceptions and adding a diagnostic-code on top of them.
 */
@SuppressWarnings("NullableToStringCall")
internal class ExceptionInterceptingCall(private val realCall: Call<Any>) : Call<Any> by realCall {

    override fun execute(): Response<Any> {
        try {
            // Only IOException is wrapped. Any other exception propagates unchanged.
            return realCall.execute()
        } catch (e: IOException) {
            throw e.mapException(getDiagnosticCode())
        }
    }

    override fun enqueue(callback: Callback<Any>) {
        realCall.enqueue(object : Callback<Any> by callback {
            // Only failures are mapped. onResponse goes straight to the callback, including HTTP
            // error responses.
            override fun onFailure(call: Call<Any>, t: Throwable) {
                // The qualified this is needed because plain this here is the anonymous Callback.
                val diagnosticCode = this@ExceptionInterceptingCall.getDiagnosticCode()
                callback.onFailure(call, t.mapException(diagnosticCode))
            }
        })
    }
}
