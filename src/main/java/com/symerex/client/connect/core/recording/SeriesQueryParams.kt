/*
 * Holds query parameters in a string map and doubles as an Rx Predicate over recordings. Parsing
 * splits a query, or the part of a URI after '?', into key=value pairs and optionally URL-decodes
 * them. Each pair is stored through put, which drops blank keys or values and, unless validation
 * is overridden, keys that isKeyAllowed rejects. test accepts a Recording whose series_id is
 * present as a key.
 */
package com.symerex.client.connect.core.recording

import com.symerex.client.rest.data.Recording
import com.symerex.client.util.StringUtils
import java.io.UnsupportedEncodingException
import java.net.URLDecoder

open class SeriesQueryParams(@JvmField val params: HashMap<String, String>) : io.reactivex.rxjava3.functions.Predicate<Any> {

    constructor() : this(HashMap())

    /**
     * Subclasses override this to restrict keys, and the base class allows every key.
     */
    open fun isKeyAllowed(key: String): Boolean {
        return true
    }

    fun parseQuery(query: String, overrideValidation: Boolean) {
        parsePairs(query, true, overrideValidation)
    }

    fun parsePairs(query: String, decode: Boolean, overrideValidation: Boolean) {
        if (StringUtils.hasText(query)) {
            // Only "key=value" pairs are taken, anything else is skipped
            val queryParams = query.removePrefix("?").split("&")
                .map { s -> s.split("=") }
                .filter { arr -> arr.size == 2 }
            for (part in queryParams) {
                if (decode) {
                    var key = part[0]
                    try {
                        // A malformed escape such as "%zz" makes URLDecoder throw
                        // IllegalArgumentException, which this catch does not handle.
                        key = URLDecoder.decode(key, "UTF-8")
                    } catch (ignored: UnsupportedEncodingException) {
                    }

                    var `val` = part[1]
                    try {
                        `val` = URLDecoder.decode(`val`, "UTF-8")
                    } catch (ignored: UnsupportedEncodingException) {
                    }

                    put(key, `val`, overrideValidation)
                } else {
                    put(part[0], part[1], overrideValidation)
                }
            }
        }
    }

    fun putIfAbsent(key: String, value: String?) {
        // Validation is not overridden here, so the key must still pass isKeyAllowed.
        if (!params.containsKey(key)) {
            put(key, value, false)
        }
    }

    fun put(key: String, value: String?, overrideValidation: Boolean) {
        // A null or empty value never overwrites an existing entry, and a later valid put of the
        // same key replaces the earlier value.
        if (value != null && !value.isEmpty()
                && StringUtils.hasText(key) && StringUtils.hasText(value)
                && (overrideValidation || isKeyAllowed(key))) {
            params[key] = value
        }
    }

    fun parseUri(pageUri: String) {
        // A URI with no '?' or ending in '?' adds nothing. The pairs are decoded and validated
        // without override.
        if (pageUri.length > 1) {
            val i = pageUri.indexOf('?')
            if (i > -1) {
                val q = i + 1
                if (q < pageUri.length) {
                    parsePairs(pageUri.substring(q), true, false)
                }
            }
        }

    }

    operator fun get(key: String): String? {
        return params[key]
    }

    override fun test(recording: Any): Boolean {
        // Only the presence of the series id as a key matters, not its value.
        return params[(recording as Recording).series_id] != null
    }

    companion object {

        @JvmStatic
        fun putInt(params: SeriesQueryParams, key: String, `val`: Int) {
            // Numbers go through the same validation as strings, so a disallowed key is dropped.
            params.put(key, `val`.toString(), false)
        }

        @JvmStatic
        fun putLong(params: SeriesQueryParams, key: String, `val`: Long) {
            params.put(key, `val`.toString(), false)
        }
    }

    /** Same as [parseQuery], under the name app.tile.action.ActionTileMapper (its only caller) uses. */
    fun applyQuery(query: String, overrideValidation: Boolean) {
        parseQuery(query, overrideValidation)
    }

    /**
     * Whether the request asks for each result's ref type; on unless a caller turns it off
     * (app.tile.action.ActionTileMapper, its only user, does for its tile grids).
     */
    @JvmField
    var returnRefType: Boolean = true
}
