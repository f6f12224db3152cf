package com.symerex.client.connect.core.datasources

import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.recording.SeriesQueryParams
import com.symerex.client.connect.core.util.UserPreferenceUtils
import app.search.RecordingOptions

/**
 * A recommendation query whose keys are limited to ALLOWED_KEYS.
 */
class RecommendationRequest : RecordingOptions {

    /**
     * Every public constructor chains here, so each request starts with length 50.
     */
    constructor() : super() {
        put("length", "50", false)
    }

    /**
     * Constructs a new RecommendationRequest with the given type and availability filter.
     *
     * @param type         - The recommendation type to set in the request.
     * @param availability - The availability filter to set in the request.
     */
    constructor(type: String?, availability: String?) : this() {
        put("recommendation_type", type, false)
        put("availability", availability, false)
    }

    /**
     * Constructs a new RecommendationRequest with corresponding values from the passed-in params.
     *
     * @param p - The params to fill the request values with.
     */
    constructor(p: SeriesQueryParams) : this() {
        // These run after the default, so a length in p replaces the 50.
        this.params.putAll(p.params)
    }

    /**
     * A key is allowed only on an exact, case-sensitive match against ALLOWED_KEYS.
     */
    override fun isKeyAllowed(key: String): Boolean {
        for (k in ALLOWED_KEYS) {
            if (k == key) {
                return true
            }
        }
        return false
    }

    /**
     * @return - The start index for this request.
     */
    val startIndex: Int?
        get() = get("start_index")?.toInt()

    /**
     * Applies the default values that must be set in every RecommendationRequest.
     */
    fun applyDefaults() {
        // This overwrites device, region, length (back to 50) and parental_rating, whatever they
        // held before. start_index is rewritten only when it is positive.
        put("device", AppManager.getAppLabel(), false)
        put("region", AppManager.dependencies.epgDmaManager.getPreferredUserRegionsCsv(), false)
        SeriesQueryParams.putInt(this, "length", 50)
        val startIndex = this.startIndex
        if (startIndex != null && startIndex > 0) {
            put("start_index", startIndex.toString(), false)
        }
        put("parental_rating", UserPreferenceUtils.parentalRating, false)
    }

    /** The request's parameters, as the recommendation sources edit them before sending. */
    val values: HashMap<String, String>
        get() = params

    @JvmField
    var requestType: String? = null
    @JvmField
    var contentType: String? = null
    @JvmField
    var sourceFilter: String? = null
    @JvmField
    var sortOrder: String? = null

    /** The content the recommendations are for; the request names it after its ref type ("series|<id>"). */
    var contentId: String?
        get() = requestType
        set(value) {
            requestType = value
        }

    /** The id that a related-content search (no enhanced recommendations) looks up as ref_id. */
    var refId: String?
        get() = sourceFilter
        set(value) {
            sourceFilter = value
        }

    /** The ref type of [refId], sent as ref_types. */
    var refType: String?
        get() = sortOrder
        set(value) {
            sortOrder = value
        }

    companion object {
        /**
         * ALLOWED_KEYS is set to the allowed keys shared by recommendation calls.
         */
        val ALLOWED_KEYS = arrayOf(
            "recommendation_type",
            "device",
            "region",
            "length",
            "start_index",
            "parental_rating",
            "availability",
            "genre",
            "network",
            "offer_id",
            "provider_categories",
            "is_out_of_home_enabled",
            "exclude_genre",
            "exclude_parental_rating",
            "lineup",
            "ott_provider_ids"
        )
    }
}
