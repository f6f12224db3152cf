package com.symerex.client.connect.core.ui

import android.view.View
import android.widget.ImageView
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.util.FrescoImage
import java.util.Locale

/**
 * Shows the logo of an item's OTT provider (the provider app's primary image) in a header's logo
 * slot; the slot is hidden when the item names no provider or the provider has no image.
 */
class ProviderLogoBinder {

    /** [imageName] names the slot; a slot named like an image aspect loads at that aspect, any other as a logo. */
    fun bind(view: ImageView?, content: ContentData?, imageName: String) {
        if (view == null) return
        val providerId = content?.providerId
        val image = if (providerId.isNullOrEmpty()) null else AppManager.dependencies.getOttAppProvider().getPrimaryImage(providerId)
        if (image == null) {
            view.visibility = View.GONE
            return
        }
        view.visibility = View.VISIBLE
        val builder = FrescoImage.Builder(view)
        builder.aspect = FrescoImage.ImageAspect.byName[imageName.uppercase(Locale.ROOT)] ?: FrescoImage.ImageAspect.LOGO
        builder.setImage(image)
        builder.load()
    }
}
