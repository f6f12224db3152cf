/*
 * Helpers that attach diagnostic codes to Retrofit call failures. A Call's code comes from the
 * Invocation tag on its request, and mapException wraps HTTP and I/O failures in extended
 * exceptions carrying it, which the Rx mapError helpers apply to stream errors.
 */
package com.symerex.client.rest.diagcodes

import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Single
import okio.Buffer
import okio.BufferedSource
import okhttp3.MediaType
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.HttpException
import retrofit2.Invocation
import retrofit2.Response
import retrofit2.Retrofit
import java.io.IOException

/**
 * Retrofit asks call adapter factories in registration order, so MobiCallAdapterFactory gets the
 * first chance.
 */
fun Retrofit.Builder.addMobiCallAdapterFactories() = addCallAdapterFactory(MobiCallAdapterFactory()).addCallAdapterFactory(MobiRxCallAdapterFactory())

private const val INTERNAL_SERVER_ERROR = 500

private val emptyBody = object : ResponseBody() {
    override fun contentLength(): Long = 0L
    override fun contentType(): MediaType? = null
    override fun source(): BufferedSource = Buffer()
}

internal fun Call<Any>.getDiagnosticCode(): Int? = getDiagnosticCode(Invocation::class.java.cast(request().tag(Invocation::class.java)))

internal fun <T: Any> Observable<T>.mapError(diagCode: Int?): Observable<out Any> = onErrorResumeNext { Observable.error(it.mapException(diagCode)) }

/**
 * An HttpException without a response is rebuilt as a 500 with the empty body, and other throwable
 * types pass through unchanged.
 */
internal fun Throwable.mapException(diagCode: Int?) = when(this) {
        is HttpException -> ExtendedHttpException(response() ?: Response.error<Any>(INTERNAL_SERVER_ERROR, emptyBody), diagCode)
        is IOException -> ExtendedIOException(message, this, diagCode)
        else -> this
    }

internal fun <T: Any> Single<T>.mapError(diagCode: Int?) = onErrorResumeNext { Single.error(it.mapException(diagCode)) }

internal fun Completable.mapError(diagCode: Int?) = onErrorResumeNext { Completable.error(it.mapException(diagCode))}
