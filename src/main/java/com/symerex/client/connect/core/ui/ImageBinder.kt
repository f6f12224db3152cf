package com.symerex.client.connect.core.ui

import android.view.View
import android.widget.ImageView
import app.images.ImageSize
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.util.FrescoImage
import java.util.Locale

/** Loads the network logo of an item into a view at a given size. */
object ImageBinder {

    /**
     * Shows the logo of [content]'s network (else its channel's, see ContentLabels) in [view] at
     * [size]; without one the view is hidden. [imageName] names the slot as in ProviderLogoBinder.
     */
    @JvmStatic
    fun loadImage(content: ContentData?, view: ImageView, imageName: String, size: ImageSize) {
        val url = ContentLabels.resolve(content)
        if (url.isNullOrEmpty()) {
            view.visibility = View.GONE
            return
        }
        view.visibility = View.VISIBLE
        val builder = FrescoImage.Builder(view)
        builder.url = url
        builder.aspect = FrescoImage.ImageAspect.byName[imageName.uppercase(Locale.ROOT)] ?: FrescoImage.ImageAspect.LOGO
        builder.width = size.width
        builder.height = size.height
        builder.load()
    }
}
