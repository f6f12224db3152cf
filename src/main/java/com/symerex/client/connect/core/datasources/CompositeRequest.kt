package com.symerex.client.connect.core.datasources

/**
 * A request in two halves for the sources that run a recommendation query with a search to fall
 * back on: [primary] (a RecommendationRequest) is tried first, [fallback] (a SearchRequest) when
 * the primary gives nothing. Screens add their filters to both halves.
 */
class CompositeRequest(@JvmField val primary: Any?, @JvmField val fallback: Any?) {
    /** [primary], under the name the phone content screens (BaseContentFragment) read it by. */
    @JvmField
    val recommendation: Any? = primary

    /** [fallback], under the name the phone content screens read it by. */
    @JvmField
    val search: Any? = fallback
}
