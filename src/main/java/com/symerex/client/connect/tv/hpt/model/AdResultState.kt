package com.symerex.client.connect.tv.hpt.model

/** The outcome of the last HPT ad carousel load (AdSuccessHandler, AdErrorFallback set it). */
enum class AdResultState {
    /** Nothing loaded yet. */
    NONE,
    NO_ADS,
    VALID_ADS
}
