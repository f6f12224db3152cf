package com.symerex.client.connect.core.util

import android.graphics.Bitmap
import android.net.Uri
import com.facebook.cache.common.CacheKey
import com.facebook.cache.common.SimpleCacheKey
import com.facebook.common.references.CloseableReference
import com.facebook.imagepipeline.bitmaps.PlatformBitmapFactory
import com.facebook.imagepipeline.request.BasePostprocessor

/**
 * Scales a decoded image to the size its view asked for ([width] x [height] pixels), so a
 * thumbnail fetched at the nearest configured size is shown at the size requested. A width or
 * height of 0 or less leaves the image as it came; the cache key names the image and the size.
 */
class ResizePostprocessor(private val width: Int, private val height: Int, private val uri: Uri?) : BasePostprocessor() {

    override fun getName(): String = "ResizePostprocessor"

    override fun process(sourceBitmap: Bitmap, bitmapFactory: PlatformBitmapFactory): CloseableReference<Bitmap> {
        if (width <= 0 || height <= 0 || (sourceBitmap.width == width && sourceBitmap.height == height)) {
            return bitmapFactory.createBitmap(sourceBitmap)
        }
        return bitmapFactory.createScaledBitmap(sourceBitmap, width, height, true)
    }

    override fun getPostprocessorCacheKey(): CacheKey = SimpleCacheKey("resize:${width}x$height:$uri")
}
