/*
 * Classifies errors from REST calls by looking at a throwable and, at most, its direct cause.
 */
package com.symerex.client.rest

import com.symerex.client.rest.diagcodes.DiagnosticCodeProvider
import retrofit2.HttpException
import java.io.IOException

object RestUtil {
const val BAD_REQUEST = 400

/** get diagnostic code from a [Throwable] or its cause, null if none found */
@JvmStatic
fun diagnosticCode(throwable: Throwable?): Int? = with(throwable) { when (this) {
    is DiagnosticCodeProvider -> diagnosticCode
    else -> this?.cause?.let { (it as? DiagnosticCodeProvider)?.diagnosticCode }
} }

/**
 * Returns true for any IOException or any HTTP status of 400 or more. For example, 503 gives true
 * and 304 gives false.
 */
@JvmStatic
fun isNetworkOrServerError(throwable: Throwable): Boolean = with(throwable) { when (this) {
    is HttpException -> code() >= BAD_REQUEST
    is IOException -> true
    else -> cause.let {
        // A null cause matches the nullable HttpException branch and yields false.
        when (it) {
            is HttpException? -> it?.code().let { code ->
                code != null && code >= BAD_REQUEST
            }
            is IOException? -> it != null
            else -> false
        }
    }
} }
}
