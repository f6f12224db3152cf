package com.symerex.client.connect.core.util

import android.net.Uri

/**
 * The query parameters of a deep link (e.g. a voice "watch" command's q, ref_types, genre),
 * read by [parse] into [params], which a search request then takes over.
 */
class DeeplinkParams {

    @JvmField
    val params: HashMap<String, String> = HashMap()

    /** Reads every query parameter of [uri] (the first value of a repeated one); others stay. */
    fun parse(uri: Uri) {
        if (!uri.isHierarchical) return
        for (key in uri.queryParameterNames) {
            val value = uri.getQueryParameter(key) ?: continue
            params[key] = value
        }
    }

    override fun toString(): String = params.toString()
}
