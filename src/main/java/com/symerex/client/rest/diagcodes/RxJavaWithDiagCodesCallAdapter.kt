package com.symerex.client.rest.diagcodes

import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Single
import retrofit2.Call
import retrofit2.CallAdapter

/**
 * This implementation of [CallAdapter] delegates everything to the real call-adapter, besides
 * mapping the errors of the adapted RxJava streams to exceptions carrying a diagnostic-code.
 */
internal class RxJavaWithDiagCodesCallAdapter(private val realCallAdapter: CallAdapter<*, *>) : CallAdapter<Any, Any> by realCallAdapter as CallAdapter<Any, Any> {
    /**
     * The code is resolved once, before adapting, and is attached to every error the adapted
     * stream emits.
     */
    override fun adapt(call: Call<Any>): Any {
        val diagnosticCode = call.getDiagnosticCode()
        val realCallResult = (realCallAdapter as CallAdapter<Any, Any>).adapt(call)
        // Only these three stream types get their errors mapped. Other result types pass through
        // without a diagnostic code.
        return when(realCallResult) {
            is Observable<*> -> realCallResult.mapError(diagnosticCode)
            is Single<*> -> realCallResult.mapError(diagnosticCode)
            is Completable -> realCallResult.mapError(diagnosticCode)
            else -> realCallResult // unknown type, won't be able to map to detect errors and add diagnostic code on top of them.
        }
    }
}
