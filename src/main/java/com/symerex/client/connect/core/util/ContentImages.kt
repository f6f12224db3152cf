package com.symerex.client.connect.core.util

import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.rest.data.ImageData

/**
 * The artwork of an item by its name ("poster", "wallpaper", "thumbnail", ...): the first of the
 * item's images with that name, or null when it has none.
 */
object ContentImages {

    @JvmStatic
    fun findImageData(content: ContentData?, name: String): ImageData? =
        content?.images?.firstOrNull { name.equals(it.name, ignoreCase = true) }

    @JvmStatic
    fun findImage(content: ContentData?, name: String): ImageData? = findImageData(content, name)

    @JvmStatic
    fun find(content: ContentData?, name: String): ImageData? = findImageData(content, name)

    /** The item's "poster" image (the Watch Next row's cover art), an empty image when it has none. */
    @JvmStatic
    fun posterImage(content: ContentData?): ImageData = findImageData(content, "poster") ?: ImageData()
}
