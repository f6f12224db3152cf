package app.search

import com.symerex.client.connect.core.recording.SeriesQueryParams
import com.symerex.client.rest.MobiRestConnector

open class RecordingOptions : SeriesQueryParams() {
    var label: String? = null

    /**
     * Defaults to the connector's standard cache time. Null is permitted.
     */
    @JvmField
    var cacheTime: String? = MobiRestConnector.CACHE_TIME_DEFAULT
    var enabled: Boolean = true

    /** The same cache time, as the Cache-Control value the related-content requests set ("no-cache"). */
    var cacheControl: String?
        get() = cacheTime
        set(value) {
            cacheTime = value
        }

    /** Same as put: the request-building code names it putParam. */
    fun putParam(key: String?, value: String?, overrideValidation: Boolean) {
        if (key != null) {
            put(key, value, overrideValidation)
        }
    }

    /** Same as putParam, under the name most request builders call (search, related, catch-up). */
    @JvmOverloads
    fun addParam(key: String?, value: String?, overrideValidation: Boolean = false) {
        putParam(key, value, overrideValidation)
    }

    /** The value of one query param, or null when it is not set. */
    fun getParam(key: String?): String? {
        return params[key]
    }

    /** The most results the request asks for, sent as its "limit" param; 0 while unset. */
    var limit: Int
        get() = params["limit"]?.toIntOrNull() ?: 0
        set(value) = put("limit", value.toString(), false)

    /**
     * The profile the request is made for (the recommendation and search endpoints take it in their path, not
     * as a query param, so it is kept beside the params); null while unset.
     */
    var profileId: String? = null

    /** Adds the user's preference params (UserPreferenceUtils.getPreferences) to the request. */
    fun setPreferences(preferences: Map<String, String>) {
        for ((key, value) in preferences) {
            put(key, value, false)
        }
    }
}
