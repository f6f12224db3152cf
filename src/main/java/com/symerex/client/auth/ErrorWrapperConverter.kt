package com.symerex.client.auth

import com.symerex.platform.core.dto.ErrorWrapper as CoreErrorWrapper
import com.symerex.platform.identity.dto.ErrorWrapper

/** Carries an identity-service error (code, message, detail) over to the platform's error body. */
object ErrorWrapperConverter {
    @JvmStatic
    fun convert(error: ErrorWrapper): CoreErrorWrapper {
        val converted = CoreErrorWrapper()
        converted.errorCode = error.errorCode
        converted.errorMessage = error.errorMessage
        converted.errorDetail = error.errorDetail
        return converted
    }
}
