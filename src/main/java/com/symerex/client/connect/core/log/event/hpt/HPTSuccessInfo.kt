package com.symerex.client.connect.core.log.event.hpt

import com.google.gson.annotations.SerializedName
import com.symerex.client.connect.core.log.BaseEvent

/**
 * The outcome of the last ad carousel load (AdSuccessHandler fills it in before it logs HPTSuccessEvent):
 * how many ads came, how many were invalid, discarded and kept, and the carousel's settings.
 */
class HPTSuccessInfo : BaseEvent() {
    @SerializedName("ads_loaded_count") private var adsLoadedCount = 0
    @SerializedName("ads_invalid_count") private var adsInvalidCount = 0
    @SerializedName("ads_discarded_count") private var adsDiscardedCount = 0
    @SerializedName("ads_valid_count") private var adsValidCount = 0
    @SerializedName("iteration_count") private var iterationCount = 0
    @SerializedName("error_message") var errorMessage: String? = null
    @SerializedName("error_detail") var errorDetail: String? = null
    @SerializedName("cache_max_age") var cacheMaxAge: Int = -1
    @SerializedName("ad_refresh_rate") var adRefreshRate: Int = -1
    @SerializedName("diagnostic_code") var diagnosticCode: String? = null
    @SerializedName("carousel_name") var carousalName: String? = null
    @SerializedName("duration_ms") var durationMs: Long = 0
    @SerializedName("correlator") var hptCorrelator: Long = 0

    fun setAdsLoadedCount(count: Int) { adsLoadedCount = count }

    fun setAdsInvalidCount(count: Int) { adsInvalidCount = count }

    fun setAdsDiscardedCount(count: Int) { adsDiscardedCount = count }

    fun setAdsValidCount(count: Int) { adsValidCount = count }

    fun setIterationCount(count: Int) { iterationCount = count }
}
