package com.symerex.client.connect.core

import okhttp3.HttpUrl

/**
 * Told the URL of each response that a request produced.
 */
interface UrlListener {
    fun onResponse(url: HttpUrl)
}
