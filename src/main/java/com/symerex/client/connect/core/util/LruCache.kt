package com.symerex.client.connect.core.util

import com.facebook.imagepipeline.request.ImageRequest
import com.facebook.imagepipeline.request.ImageRequestBuilder

/**
 * The image requests a screen built last, by source uri, at most [maxSize] of them: a
 * [FrescoImage.Builder] given this cache ([FrescoImage.Builder.cache]) loads an image it loaded
 * before with the same request. Users: the phone's series/episode details page header images
 * (SeriesEpisodeDetailsActivity) and ui.presenters.PlaceholderBinder.
 */
class LruCache(maxSize: Int) : android.util.LruCache<String, ImageRequest>(maxSize) {

    /** The request cached for the builder's source uri, else the builder's new request, cached. */
    fun requestFor(builder: ImageRequestBuilder): ImageRequest {
        val key = builder.sourceUri.toString()
        return get(key) ?: builder.build().also { put(key, it) }
    }
}
