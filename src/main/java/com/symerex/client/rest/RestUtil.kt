@file:JvmName("RestUtil")

package com.symerex.client.rest

import com.symerex.client.rest.diagcodes.DiagnosticCodeProvider
import retrofit2.HttpException
import java.io.IOException

const val BAD_REQUEST = 400

/** get diagnostic code from a [Throwable] or its cause, null if none found */
fun Throwable?.diagnosticCode(): Int? = when (this) {
    is DiagnosticCodeProvider -> diagnosticCode
    else -> this?.cause?.let { (it as? DiagnosticCodeProvider)?.diagnosticCode }
}

fun Throwable.isNetworkOrServerError(): Boolean = when (this) {
    is HttpException -> code() >= BAD_REQUEST
    is IOException -> true
    else -> cause.let {
        when (it) {
            is HttpException? -> it?.code().let { code ->
                code != null && code >= BAD_REQUEST
            }
            is IOException? -> it != null
            else -> false
        }
    }
}
