package com.symerex.client.rest.diagcodes

import A9.D_2
import A9.a_2
import A9.u
import bb.e_2
import bb.h_2
import okhttp3.MediaType
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.HttpException
import retrofit2.Invocation
import retrofit2.Response
import retrofit2.Retrofit
import java.io.IOException

/**
 * Retrofit consults call adapter factories in the order they were added.
 */
fun Retrofit.Builder.addMobiCallAdapterFactories() = addCallAdapterFactory(MobiCallAdapterFactory()).addCallAdapterFactory(MobiRxCallAdapterFactory())

private const val INTERNAL_SERVER_ERROR = 500

/**
 * Stands in when an HttpException has no response, so the wrapper always gets a 500 with a
 * zero-length body.
 */
private val emptyBody = object : ResponseBody() {
    override fun contentLength(): Long = 0L
    override fun contentType(): MediaType? = null
    override fun source(): h_2 = e_2()
}

/**
 * If the request has no Invocation tag, cast(null) gives null, so the result is -1.
 */
internal fun Call<Any>.getDiagnosticCode(): Int? = getDiagnosticCode(Invocation::class.java.cast(request().e.get(Invocation::class.java)))

internal fun <T: Any> u<T>.mapError(diagCode: Int?): u<out Any> = onErrorResumeNext { u.error(it.mapException(diagCode)) }

/**
 * HttpException is checked before IOException. Any other throwable is returned unchanged.
 */
internal fun Throwable.mapException(diagCode: Int?) = when(this) {
        is HttpException -> ExtendedHttpException(response() ?: Response.error(INTERNAL_SERVER_ERROR, emptyBody), diagCode)
        is IOException -> ExtendedIOException(message, cause, diagCode)
        else -> this
    }

internal fun <T: Any> D_2<T>.mapError(diagCode: Int?) = i { D_2.d(it.mapException(diagCode)) }

internal fun a_2.mapError(diagCode: Int?) = q { a_2.k(it.mapException(diagCode))}
