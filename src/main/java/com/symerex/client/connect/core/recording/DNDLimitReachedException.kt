package com.symerex.client.connect.core.recording

import com.symerex.platform.core.dto.ErrorWrapper

/**
 * The backend refused to mark a recording do-not-delete: the profile's do-not-delete time is used up
 * (error code REC-119). Built from the error body of the refused call.
 */
class DNDLimitReachedException(val error: ErrorWrapper) : Exception(error.errorMessage) {

    val errorCode: String
        get() = error.errorCode ?: ""
}
