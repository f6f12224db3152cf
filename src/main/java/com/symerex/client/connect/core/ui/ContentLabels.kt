package com.symerex.client.connect.core.ui

import android.util.TypedValue
import android.widget.ImageView
import com.facebook.drawee.controller.ControllerListener
import com.facebook.drawee.view.SimpleDraweeView
import com.facebook.imagepipeline.request.Postprocessor
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.util.FrescoImage
import java.util.Locale

/**
 * The network label and logo that the details and playback screens show for an item, and the
 * thumbnail of the playback header.
 */
object ContentLabels {
    /** The width, in dp, of the network logo on the details screens. */
    private const val NETWORK_LOGO_WIDTH_DP = 120

    /** The network logo url of content (see [NetworkLabelResolver.getNetworkLogoUrl]). */
    @JvmStatic
    fun resolve(content: ContentData?): String? = NetworkLabelResolver.getNetworkLogoUrl(content)

    /** Loads the logo at url into view, at the details screens' logo width. */
    @JvmStatic
    fun resolveApply(url: String?, view: ImageView, imageName: String?) {
        NetworkLabelResolver.loadImage(url, view, imageName, null, null, false, NETWORK_LOGO_WIDTH_DP)
    }

    /** The network label that details of data carry (see [NetworkLabelResolver.resolve]). */
    @JvmStatic
    fun getNetworkForDisplay(data: ContentData?, network: String?): String? = NetworkLabelResolver.resolve(data, network)

    /**
     * Shows the tile thumbnail of content in view (the image of the content itself when it has no
     * thumbnail); null content clears the view.
     */
    @JvmStatic
    fun bindImage(content: ContentData?, view: ImageView) {
        val builder = FrescoImage.Builder(view).setImageType(FrescoImage.TILE)
        if (content != null) {
            builder.setFromContent(content, "thumbnail", true)
        }
        builder.load()
    }

    object NetworkLabelResolver {
        /**
         * The network that the details of data are opened for: the network screen's own network
         * when one is given, else the item's network, else the first of its networks; null when
         * none is known.
         */
        @JvmStatic
        fun resolve(data: ContentData?, network: String?): String? {
            if (!network.isNullOrBlank()) {
                return network
            }
            if (data == null) {
                return null
            }
            if (!data.network.isNullOrBlank()) {
                return data.network
            }
            return data.networks?.firstOrNull { !it.isNullOrBlank() }
        }

        /** Same as [resolve]. */
        @JvmStatic
        fun resolveNetwork(data: ContentData?, network: String?): String? = resolve(data, network)

        /** Same as [resolve]: the network name to show for [data] opened from [source]. */
        @JvmStatic
        fun getNetworkName(data: ContentData?, source: String?): String? = resolve(data, source)

        /** Same as [resolve]: the network a deep link to [data] names. */
        @JvmStatic
        fun getPreferredNetwork(data: ContentData?, network: String?): String? = resolve(data, network)

        /**
         * The logo url of the network of content: its network's thumbnail, else the thumbnail of
         * its channel; null when it has neither.
         */
        @JvmStatic
        fun getNetworkLogoUrl(content: ContentData?): String? {
            if (content == null) {
                return null
            }
            val networkData = content.networkData
            if (networkData != null && !networkData.thumbnail_id.isNullOrEmpty()) {
                return thumbnailUrl(networkData.thumbnail_id, networkData.thumbnail_formats?.firstOrNull())
            }
            val channel = AppManager.dependencies.getEpgChannelManager().getChannel(content.getChannelId()) ?: return null
            val thumbnailId = channel.thumbnailId
            if (thumbnailId.isNullOrEmpty()) {
                return null
            }
            return thumbnailUrl(thumbnailId, channel.thumbnailFormats?.firstOrNull())
        }

        /**
         * Shows the logo of the channel with channelId in view, inset by paddingDp on every side;
         * a channel that is unknown or has no logo clears the view.
         */
        @JvmStatic
        fun loadChannelLogo(channelId: String?, view: SimpleDraweeView, listener: ControllerListener<Any?>?, paddingDp: Int) {
            val padding = dpToPx(view, paddingDp)
            view.setPadding(padding, padding, padding, padding)
            val builder = FrescoImage.Builder(view)
            val channel = AppManager.dependencies.getEpgChannelManager().getChannel(channelId)
            if (channel != null && !channel.thumbnailId.isNullOrEmpty()) {
                builder.url = thumbnailUrl(channel.thumbnailId, channel.thumbnailFormats?.firstOrNull())
            }
            builder.aspect = FrescoImage.ImageAspect.LOGO
            builder.listener = listener
            builder.width = view.width
            builder.height = view.height
            builder.load()
        }

        /**
         * Loads the image at url into view, widthDp wide and square. imageName picks the image
         * aspect by name (a name that is no aspect's loads as a logo); a given postprocessor
         * replaces the automatic resize, which runs only when autoPostprocess is set.
         */
        @JvmStatic
        fun loadImage(url: String?, view: ImageView, imageName: String?, listener: ControllerListener<Any?>?,
                      postprocessor: Postprocessor?, autoPostprocess: Boolean, widthDp: Int) {
            val builder = FrescoImage.Builder(view)
            builder.url = url
            builder.aspect = imageName?.let { FrescoImage.ImageAspect.byName[it.uppercase(Locale.ROOT)] } ?: FrescoImage.ImageAspect.LOGO
            builder.listener = listener
            builder.postprocessor = postprocessor
            builder.autoPostprocess = autoPostprocess
            builder.width = dpToPx(view, widthDp)
            builder.height = builder.width
            builder.load()
        }

        private fun thumbnailUrl(thumbnailId: String, format: String?): String =
            AppManager.dependencies.restUrlProvider.get().getThumbnailURL(thumbnailId, 0, 0, true, format).toExternalForm()

        private fun dpToPx(view: ImageView, dp: Int): Int =
            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp.toFloat(), view.resources.displayMetrics).toInt()
    }
}
