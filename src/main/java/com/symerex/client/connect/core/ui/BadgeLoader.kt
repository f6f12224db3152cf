package com.symerex.client.connect.core.ui

import android.widget.ImageView
import app.images.ImageSize
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.util.ContentImages
import com.symerex.client.connect.core.util.FrescoImage

/** The badge image of an item on a details card. */
object BadgeLoader {

    /** The url of the item's "badge" image, null when it has none. */
    @JvmStatic
    fun badgeUrl(content: ContentData?): String? {
        val image = ContentImages.findImageData(content, "badge") ?: return null
        val id = image.id
        if (id.isNullOrEmpty()) {
            return null
        }
        return AppManager.dependencies.restUrlProvider.get()
            .getThumbnailURL(id, 0, 0, true, image.formats.firstOrNull()).toExternalForm()
    }

    /** Loads the badge at url into view at size. */
    @JvmStatic
    fun load(url: String, view: ImageView, size: ImageSize) {
        val builder = FrescoImage.Builder(view)
        builder.url = url
        builder.width = size.width
        builder.height = size.height
        builder.load()
    }
}
