package com.symerex.client.connect.core

import okhttp3.HttpUrl

/**
 * Use where a UrlListener is required but responses need no handling.
 */
class NoOpUrlListener : UrlListener {
    override fun onResponse(url: HttpUrl) {
        // nothing to do here
    }

}
