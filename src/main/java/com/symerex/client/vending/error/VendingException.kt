package com.symerex.client.vending.error

import retrofit2.Response

/**
 * Vending (offers and purchases) could not be brought up to date. When the backend answered with
 * an error, errorCode holds the answer's HTTP status; such a failure is not a
 * network error. Without an answer both stay null.
 */
class VendingException @JvmOverloads constructor(response: Response<*>? = null) :
    Exception(if (response != null) "Vending request failed with HTTP ${response.code()}" else "Vending failed") {

    val errorCode: String? = response?.code()?.toString()

    val networkError: Boolean? = if (response != null) false else null
}
