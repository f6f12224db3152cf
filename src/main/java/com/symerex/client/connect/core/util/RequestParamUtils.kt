package com.symerex.client.connect.core.util

import android.net.Uri
import app.lineup.LineupUtils
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.datasources.RecommendationRequest
import com.symerex.client.connect.core.recording.SeriesQueryParams
import java.net.URLDecoder

/**
 * Helpers for the query parameters of the guide's search, carousel and recommendation requests,
 * and of PCD filter and tile queries. Each one changes the map it is given in place.
 */
object RequestParamUtils {
    private val PLACEHOLDER = Regex("\\{(.+?)\\}")

    /**
     * The values every guide request carries (device, region, parental rating), added only where
     * the caller set none. A value that is unknown (null or blank) is not added.
     */
    @JvmStatic
    fun addDefaults(params: MutableMap<String, String>) {
        putIfAbsent(params, "device", AppManager.getAppLabel())
        putIfAbsent(params, "region", AppManager.dependencies.epgDmaManager.getPreferredUserRegionsCsv())
        putIfAbsent(params, "parental_rating", UserPreferenceUtils.parentalRating)
    }

    /** [addDefaults] on a request's params (core.search.SearchModel readies each search request so). */
    @JvmStatic
    fun addDefaults(request: SeriesQueryParams) = addDefaults(request.params)

    /**
     * The device query of aggregator requests (device type, language, platform, in-home status,
     * managed flag, UX mode and, when super-aggregated, the lineup), keeping any value already set.
     */
    @JvmStatic
    fun addDefaultParams(params: MutableMap<String, String>) {
        for (pair in ClientUtils.buildDeviceQueryString().split('&')) {
            val split = pair.indexOf('=')
            if (split <= 0) {
                continue
            }
            putIfAbsent(params, pair.substring(0, split), URLDecoder.decode(pair.substring(split + 1), "UTF-8"))
        }
    }

    /**
     * Readies params taken from a tile's query: a "{LINEUP}" value becomes the super-aggregator
     * lineup, any other placeholder left unresolved is stripped, and values left blank are dropped.
     */
    @JvmStatic
    fun normalize(params: MutableMap<String, String>) {
        for (key in params.keys.toList()) {
            var value = params[key] ?: continue
            if (value == "{LINEUP}") {
                value = LineupUtils.getSuperAggregatorLineup() ?: ""
            }
            if (PLACEHOLDER.containsMatchIn(value)) {
                value = value.replace(PLACEHOLDER, "")
            }
            value = value.trim()
            if (value.isEmpty()) {
                params.remove(key)
            } else {
                params[key] = value
            }
        }
    }

    /** Drops params whose name or value is blank, so the search never sends an empty param. */
    @JvmStatic
    fun checkParams(params: MutableMap<String, String>) {
        val iterator = params.entries.iterator()
        while (iterator.hasNext()) {
            val entry = iterator.next()
            if (entry.key.isBlank() || entry.value.isBlank()) {
                iterator.remove()
            }
        }
    }

    /** Drops params that the recommendation end point does not take (see RecommendationRequest.ALLOWED_KEYS). */
    @JvmStatic
    fun removeUnsupported(params: MutableMap<String, String>) {
        params.keys.retainAll(RecommendationRequest.ALLOWED_KEYS.toSet())
    }

    /** The query parameters of uri, decoded; a parameter given twice keeps its first value. */
    @JvmStatic
    fun parse(uri: Uri): SeriesQueryParams {
        val params = HashMap<String, String>()
        for (name in uri.queryParameterNames) {
            val value = uri.getQueryParameter(name)
            if (!name.isNullOrBlank() && !value.isNullOrBlank()) {
                params[name] = value
            }
        }
        return SeriesQueryParams(params)
    }

    private fun putIfAbsent(params: MutableMap<String, String>, key: String, value: String?) {
        if (!params.containsKey(key) && !value.isNullOrBlank()) {
            params[key] = value
        }
    }
}
