package com.symerex.client.auth

import com.google.gson.Gson
import com.google.gson.JsonParseException
import com.symerex.platform.identity.dto.ErrorWrapper
import retrofit2.HttpException

/**
 * Reads the error body of a failed identity call. A body that is no error JSON gives an
 * ErrorWrapper with the HTTP status as its code and the status message.
 */
object HttpErrorParser {
    private val gson = Gson()

    @JvmStatic
    fun parse(exception: HttpException): ErrorWrapper {
        val body = try {
            exception.response()?.errorBody()?.string()
        } catch (e: Exception) {
            null
        }
        val parsed = try {
            body?.let { gson.fromJson(it, ErrorWrapper::class.java) }
        } catch (e: JsonParseException) {
            null
        }
        if (parsed != null && !parsed.errorCode.isNullOrEmpty()) {
            return parsed
        }
        return ErrorWrapper().apply {
            setErrorCode(exception.code().toString())
            setErrorMessage(exception.message())
        }
    }
}
