package com.symerex.client.connect.core.util

/**
 * The query parameters of an aggregator request, kept in the order they were first set. A key set
 * again keeps its place and takes the new value; a null value leaves the parameters unchanged.
 */
class QueryParams {
    @JvmField
    val params: MutableMap<String, String> = LinkedHashMap()

    fun put(key: String, value: String?) {
        if (value != null) {
            params[key] = value
        }
    }

    fun add(key: String, value: String?) = put(key, value)

    /** A copy, so the request keeps the values it was built with. */
    fun toMap(): Map<String, String> = LinkedHashMap(params)
}
