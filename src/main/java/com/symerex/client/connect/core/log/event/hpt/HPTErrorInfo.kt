/*
 * Carries the error details for HPT error events under Gson keys; the four lateinit strings must
 * be assigned before they are read, or Kotlin throws UninitializedPropertyAccessException, while
 * the response code may stay null.
 */
package com.symerex.client.connect.core.log.event.hpt

import com.google.gson.annotations.SerializedName
import com.symerex.client.connect.core.log.BaseEvent

class HPTErrorInfo : BaseEvent() {

    @SerializedName("error_code")
    lateinit var errorCode: String

    @SerializedName("diagnostic_code")
    lateinit var diagnosticCode: String

    @SerializedName("error_message")
    lateinit var errorMessage: String

    @SerializedName("error_detail")
    lateinit var errorDetail: String

    @SerializedName("response_code")
    private var responseCode: String? = null

    fun setResponseCode(responseCode: String?) {
        this.responseCode = responseCode
    }
}
