/*
 * Cache source pairing a recommendation source with another source, given enhanced-recommendation
 * support at construction.
 */
package com.symerex.client.connect.core.datasources

import com.symerex.client.connect.core.util.ClientUtils

class RecommendationCacheSource(
    recommendationSource: RecommendationDataSource, source: ContentDataSource<*>?
) : BaseCacheSource(recommendationSource, source, ClientUtils.isEnhancedRecommendationsSupported())
