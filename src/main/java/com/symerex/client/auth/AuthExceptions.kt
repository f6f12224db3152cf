package com.symerex.client.auth

import com.google.gson.Gson
import com.symerex.platform.identity.dto.ErrorWrapper
import retrofit2.Response

/**
 * A sign-in or token call that the identity service refused: its HTTP status, and the error code
 * and message of its error body (null when the body holds none).
 */
open class AuthenticationException(val response: Response<*>?) : Exception("authentication failed: HTTP ${response?.code()}") {
    val httpCode: Int = response?.code() ?: -1
    private val errorWrapper: ErrorWrapper? = try {
        response?.errorBody()?.string()?.let { Gson().fromJson(it, ErrorWrapper::class.java) }
    } catch (e: Exception) {
        null
    }
    val errorCode: String? = errorWrapper?.errorCode
    val errorMessage: String? = errorWrapper?.errorMessage
    val errorDetail: String? = errorWrapper?.errorDetail
}

/** There are no tokens to refresh, or a refresh brought none. */
class NoTokenToRefresh : Exception("no token to refresh")

/**
 * The identity service reports the account as suspended ([statusCode], [errorCode]); a check of
 * the loaded profiles reports it with a [message] only (status -1, no code).
 */
class AccountSuspendedException(val statusCode: Int, val errorCode: String?, message: String) : Exception(message) {
    constructor(statusCode: Int, errorCode: String?) : this(statusCode, errorCode, "account suspended: HTTP $statusCode $errorCode")

    constructor(message: String) : this(-1, null, message)
}

/** The operator switched between single-pass and two-pass sign-in; the user must sign in again. */
class AuthModeChangedException : Exception("authentication mode changed")

/** The IDAM refresh tokens have expired; the user must sign in again. */
class RefreshTokensExpiredException : Exception("refresh tokens expired")

/** The tokens of an automatic (device or IP based) sign-in could not be refreshed. */
class AutoLoginTokenRefreshException(message: String? = null, cause: Throwable? = null) : Exception(message, cause)

/** A refresh needs the current profile and external IP, and one of them is not known. */
class ProfileInfoNotAvailable : Exception("profile id or external IP not available")
