/*
 * Defines a one-method callback that receives an OkHttp response, which may be null.
 */
package com.symerex.client.connect.core

interface ResponseCallback {
    fun onResponse(response: okhttp3.Response?)
}
