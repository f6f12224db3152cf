package com.symerex.client.connect.core.ui

import android.widget.ImageView
import com.facebook.drawee.view.SimpleDraweeView
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.util.FrescoImage

/** Image loads of the details cards: a channel's wallpaper and network logos. */
class ImageLoader {
    companion object {

        /**
         * Shows the logo of the channel with channelId as the card's wallpaper, inset by paddingDp;
         * the drawable named fallbackName (when the app has one) shows while it loads and when the
         * channel has no logo.
         */
        @JvmStatic
        fun loadChannelWallpaper(channelId: String?, view: SimpleDraweeView, fallbackName: String, paddingDp: Int) {
            val fallback = view.resources.getIdentifier(fallbackName, "drawable", view.context.packageName)
            if (fallback != 0) {
                view.hierarchy.setPlaceholderImage(fallback)
                view.hierarchy.setFailureImage(fallback)
            }
            ContentLabels.NetworkLabelResolver.loadChannelLogo(channelId, view, null, paddingDp)
        }

        /** The logo url of the network of content (see [ContentLabels.NetworkLabelResolver]). */
        @JvmStatic
        fun getNetworkLogoUrl(content: ContentData?): String? = ContentLabels.NetworkLabelResolver.getNetworkLogoUrl(content)

        /** Loads the logo at url into view, showing placeholderRes (0: none) until it arrives or on failure. */
        @JvmStatic
        fun loadImage(url: String, view: ImageView, placeholderRes: Int) {
            val builder = FrescoImage.Builder(view)
            builder.url = url
            builder.aspect = FrescoImage.ImageAspect.LOGO
            builder.placeholders(placeholderRes, placeholderRes)
            builder.load()
        }
    }
}
