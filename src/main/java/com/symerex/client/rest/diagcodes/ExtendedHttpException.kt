package com.symerex.client.rest.diagcodes

import retrofit2.HttpException
import retrofit2.Response

/**
 * An HTTP error response of an API call, with the diagnostic code of that call.
 */
class ExtendedHttpException(response: Response<*>, override val diagnosticCode: Int?) : HttpException(response), DiagnosticCodeProvider {
    override fun toString(): String {
        return super.toString() + " - diagnostic code: $diagnosticCode"
    }
}
