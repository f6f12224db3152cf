package com.symerex.client.connect.core.util

import android.net.Uri
import android.widget.ImageView
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder
import com.facebook.drawee.controller.ControllerListener
import com.facebook.drawee.view.SimpleDraweeView
import com.facebook.imagepipeline.request.ImageRequest
import com.facebook.imagepipeline.request.ImageRequestBuilder
import com.facebook.imagepipeline.request.Postprocessor
import com.google.common.collect.Maps
import com.hay.tv.platform.R
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.log.AppLogger
import com.symerex.client.connect.core.util.thumbnail.ThumbnailRequestSizes
import com.symerex.client.rest.data.ImageData
import com.symerex.client.util.StringUtils as AccessibilityTextJoiner
import java.util.Locale

/**
 * Loads an image into a [SimpleDraweeView] through Fresco. The options are set on a [Builder], and [Builder.load] creates and loads the [FrescoImage].
 */
class FrescoImage private constructor(builder: Builder) {

    private val imageView: ImageView = builder.imageView
    private var controllerBuilder: PipelineDraweeControllerBuilder
    private val requestBuilder: ImageRequestBuilder?
    private var imageUri: Uri? = null

    enum class ImageAspect {
        WALLPAPER, POSTER, LANDSCAPE, LOGO;

        companion object {
            /**
             * Keys are the exact enum names, so callers must uppercase before looking up.
             */
            val byName: HashMap<String, ImageAspect> = Maps.newHashMapWithExpectedSize(values().size)

            init {
                for (aspect in values()) {
                    byName[aspect.name] = aspect
                }
            }
        }
    }

    class Builder internal constructor(internal val imageView: ImageView) {
        @JvmField
        var width: Int = 0
        @JvmField
        var height: Int = 0
        @JvmField
        internal var url: String? = null
        internal var imageId: String? = null
        internal var format = "PNG"
        @JvmField
        var listener: ControllerListener<Any?>? = null
        internal var postprocessor: Postprocessor? = null
        @JvmField
        internal var aspect: ImageAspect? = null
        internal var autoPostprocess = true
        /**
         * Each read builds a new FrescoImage, repeating the cache lookups and request setup.
         */
        val frescoImage: FrescoImage get() = FrescoImage(this)

        fun setDimensionsPx(widthRes: Int, heightRes: Int) {
            val resources = imageView.context.resources
            // Dimension resources are converted to pixels, unlike setDimensionsRes, which reads
            // plain integers.
            this.width = resources.getDimensionPixelSize(widthRes)
            this.height = resources.getDimensionPixelSize(heightRes)
        }

        fun setDimensionsRes(widthRes: Int, heightRes: Int) {
            val resources = imageView.context.resources
            this.width = resources.getInteger(widthRes)
            this.height = resources.getInteger(heightRes)
        }

        fun setImageType(type: Int): Builder {
            when (type) {
                BANNER -> this.setDimensionsRes(R.integer.banner_width, R.integer.banner_height)
                BACKGROUND -> this.setDimensionsRes(R.integer.bg_wallpaper_width, R.integer.bg_wallpaper_height)
                TILE -> this.setDimensionsRes(R.integer.tile_width, R.integer.tile_height)
                else -> throw IllegalArgumentException("Incorrect image type provided!")
            }
            return this
        }

        /** The size class of the image ([BANNER], [BACKGROUND], [TILE]), as RecordingCardPresenter (its only user) names [setImageType]. */
        fun setScaleMode(mode: Int): Builder = setImageType(mode)

        fun setContent(content: ContentData) {
            this.imageId = content.imageId
            this.format = if (AccessibilityTextJoiner.hasText(content.imageFormat)) content.imageFormat else "PNG"
        }

        fun setImage(image: ImageData) {
            this.imageId = image.id
            this.format = if (AccessibilityTextJoiner.hasItems(image.formats)) image.formats.get(0) else "PNG"
            // An aspect set earlier wins; an image name that matches no enum name falls back to
            // LOGO.
            if (aspect == null) {
                val name = image.name
                aspect = ImageAspect.byName[name?.uppercase(Locale.getDefault())] ?: ImageAspect.LOGO
            }
        }

        fun setFromContent(content: ContentData, type: String, fallback: Boolean): Builder {
            var image: ImageData? = ContentImages.findImageData(content, type)
            // With no image of this type and fallback false, the builder keeps whatever id and
            // format it had.
            if (image != null) {
                this.setImage(image)
            }
            else if (fallback) {
                this.setContent(content)
            }
            return this
        }

        fun load() {
            resName?.let { imageId = it }
            resType?.let { format = it }
            fit?.let { aspect = it }
            val frescoImage = this.frescoImage
            if (frescoImage.requestBuilder == null) {
                // With no url or image id the controller gets a null uri, which clears the view.
                frescoImage.controllerBuilder.setUri(null as Uri?)
            }
            else {
                priority?.let { frescoImage.requestBuilder.setRequestPriority(it) }
                val request = cache?.requestFor(frescoImage.requestBuilder) ?: frescoImage.requestBuilder.build()
                frescoImage.controllerBuilder.setImageRequest(request)
            }
            tag?.let { frescoImage.controllerBuilder.setCallerContext(it) }
            val drawee = frescoImage.imageView as SimpleDraweeView
            if (placeholderRes != 0) drawee.hierarchy.setPlaceholderImage(placeholderRes)
            if (failureRes != 0) drawee.hierarchy.setFailureImage(failureRes)
            (frescoImage.imageView as SimpleDraweeView).controller = frescoImage.controllerBuilder.build()
        }

        /** Names the request (its caller context), e.g. where the image is shown. */
        @JvmField
        var tag: String? = null

        /**
         * The image id and its format, as ProfileAvatarManager splits an avatar's "id.format" (the
         * form ContentData.imageId + "." + imageFormat gives); set, [load] uses them as the id and format.
         */
        @JvmField
        var resName: String? = null
        @JvmField
        var resType: String? = null

        /** The image's aspect, which picks the thumbnail sizes (ProfileAvatarManager: LOGO); set, [load] uses it. */
        @JvmField
        var fit: ImageAspect? = null

        /** The kind of card the image is for (e.g. "replay_landscape_card"); set by app.tv.focus.ReplayProgramPresenter, its only user. */
        @JvmField
        var imageType: String? = null

        private var placeholderRes = 0
        private var failureRes = 0

        /** Same as [setImage]. */
        fun image(image: ImageData) = setImage(image)

        /** Same as [setContent] (app.browse.DeferredRunnable kind 3, the movie page's header, is its only caller). */
        fun content(content: ContentData) = setContent(content)

        /** Loads [image] when there is one ([setImage]); with none the builder keeps its id and format. */
        fun source(image: ImageData?): Builder {
            if (image != null) setImage(image)
            return this
        }

        /** The size from two dimension resources, in pixels (see [setDimensionsPx]). */
        fun sizeFromDimens(widthRes: Int, heightRes: Int) = setDimensionsPx(widthRes, heightRes)

        /** Same as [sizeFromDimens]. */
        fun size(widthRes: Int, heightRes: Int) = setDimensionsPx(widthRes, heightRes)

        /** Requests the image at the size of the two dimension resources (as [size]). */
        fun resize(widthRes: Int, heightRes: Int) = setDimensionsPx(widthRes, heightRes)

        /** The size from two integer resources (see [setDimensionsRes]). */
        fun sizeFromIntegers(widthRes: Int, heightRes: Int) = setDimensionsRes(widthRes, heightRes)

        /**
         * The image's size from two resources, as its callers pass them: integer resources (app.browse.DeferredRunnable,
         * see [setDimensionsRes]) or dimension resources in pixels (app.tv.focus.ReplayProgramPresenter, see
         * [setDimensionsPx]).
         */
        fun placeholders(widthRes: Int, heightRes: Int) {
            if (imageView.resources.getResourceTypeName(widthRes) == "integer") setDimensionsRes(widthRes, heightRes)
            else setDimensionsPx(widthRes, heightRes)
        }

        /**
         * The drawable shown while the image loads and when it fails: [smallRes] when the size set
         * so far is under 250px (the images that use the small image cache), else [placeholderRes].
         */
        fun setPlaceholder(placeholderRes: Int, smallRes: Int) {
            val res = if (width != 0 && height != 0 && Math.max(width, height) < 250) smallRes else placeholderRes
            this.placeholderRes = res
            this.failureRes = res
        }

        /** The logo's size from its two dimension resources, as the catch-up row presenter (app.dispatch4.CatchupPresenter) sets it. */
        fun setPlaceholders(widthRes: Int, heightRes: Int) = setDimensionsPx(widthRes, heightRes)

        /** The name the request is known by (its caller context); the same as [tag]. */
        var cacheKey: String?
            get() = tag
            set(value) {
                tag = value
            }

        /** The image's size from its two dimension resources (width, height), as the recorded movie's poster sets it. */
        fun placeholder(widthRes: Int, heightRes: Int) = setDimensionsPx(widthRes, heightRes)

        /** The same size as [placeholder]: the recorded movie's poster sets both. */
        fun error(widthRes: Int, heightRes: Int) = setDimensionsPx(widthRes, heightRes)

        /** The request's Fresco priority, unset for Fresco's default. */
        private var priority: com.facebook.imagepipeline.common.Priority? = null

        /** Sets the request's Fresco priority by its order: 0 LOW, 1 MEDIUM, 2 HIGH. */
        fun setPriority(priority: Int) {
            this.priority = com.facebook.imagepipeline.common.Priority.values()[priority]
        }

        /** The screen's cache of requests it loaded before ([LruCache]); unset, each load builds a new request. */
        var cache: LruCache? = null

        /** The image's own address; set, it wins over the image id (RecordingListPresenter's episode poster). */
        var imageUrl: String?
            get() = url
            set(value) {
                url = value
            }
    }

    companion object {
        const val BANNER = 0
        const val BACKGROUND = 1
        const val TILE = 2
    }

    init {
        val format = if (AccessibilityTextJoiner.hasText(builder.format)) builder.format.uppercase(Locale.getDefault()) else "PNG"
        val width = builder.width
        val height = builder.height
        val connectCache = AppManager.dependencies.connectCacheProvider.get()

        // Builder aspect first, then the shared cache keyed by float width and height, e.g. 320 by
        // 180 gives "320.0x180.0"; the block below runs only on a miss and stores its result.
        val aspect = if (builder.aspect != null) builder.aspect else connectCache.aspectCache?.get(String.format("%sx%s", width.toFloat(), height.toFloat())) ?: {
            var aspect = ImageAspect.LANDSCAPE
            // Within about 10% of square counts as LOGO, e.g. 100 by 105: 94.5 <= 100 <= 115.5.
            // 320 by 180 fails both checks and is not taller than wide, so it stays LANDSCAPE.
            if (height.toDouble() * 0.9 <= width && width.toDouble() <= height.toDouble() * 1.1) {
                aspect = ImageAspect.LOGO
            }
            else if (width.toDouble() * 0.9 <= height && height.toDouble() <= width.toDouble() * 1.1) {
                aspect = ImageAspect.LOGO
            }
            else if (height > width) {
                aspect = ImageAspect.POSTER
            }

            if (connectCache.aspectCache == null) {
                connectCache.aspectCache = HashMap()
            }
            connectCache.aspectCache?.put(String.format("%sx%s", width.toFloat(), height.toFloat()), aspect)

            aspect
        }()

        // The key is the aspect name plus width only, e.g. "POSTER200.0", so height does not
        // affect the chosen size.
        var thumbnailSize = connectCache.sizeCache?.get(aspect.toString() + width.toFloat())
        if (thumbnailSize == null) {
            AppLogger.getInstance().debug("v", "Cache not found: {} {}", aspect, width.toFloat())
            val sizes = connectCache.services.getConfig(ThumbnailRequestSizes::class.java, "thumbnail_request_sizes")
            val availableSizes = sizes.getThumbnailSizes(aspect)
            thumbnailSize = if (availableSizes == null) null else availableSizes.matchWidth(width.toFloat())

            // Only found sizes are cached, so a miss queries the config again next time.
            if (thumbnailSize != null) {
                if (connectCache.sizeCache == null) {
                    connectCache.sizeCache = HashMap()
                }
                connectCache.sizeCache?.put(aspect.toString() + width.toFloat(), thumbnailSize)
            }
        }

        // A thumbnail size must exist for this aspect and width, or this throws.
        val finalWidth = thumbnailSize!!.width.toInt()
        val finalHeight = thumbnailSize.height.toInt()

        val controllerListener = builder.listener
        val postprocessor = builder.postprocessor

        // An explicit url wins over imageId, and the thumbnail size is only applied to imageId.
        if (AccessibilityTextJoiner.hasText(builder.url)) {
            this.imageUri = Uri.parse(builder.url)
        }
        else if (AccessibilityTextJoiner.hasText(builder.imageId)) {
            val imageUrl = AppManager.appServices.getThumbnailService().getThumbnailURL(builder.imageId!!, finalWidth, finalHeight, true, format)
            this.imageUri = Uri.parse(imageUrl.toExternalForm())
        }

        if (this.imageUri != null) {
            // Thumbnails under 250px use Fresco's small image cache
            val smallImage = finalWidth != 0 && finalHeight != 0 && Math.max(finalWidth, finalHeight) < 250
            // The automatic postprocessor resizes to the builder's requested width and height, not
            // the thumbnail size; a given postprocessor replaces it.
            val post = if (postprocessor == null && builder.autoPostprocess) ResizePostprocessor(builder.width, builder.height, this.imageUri) else postprocessor
            this.requestBuilder = ImageRequestBuilder.newBuilderWithSource(this.imageUri)
                    .setCacheChoice(if (smallImage) ImageRequest.CacheChoice.SMALL else ImageRequest.CacheChoice.DEFAULT)
                    .setPostprocessor(post)
        }
        else {
            this.requestBuilder = null
        }

        // Passing the old controller lets Fresco reuse it rather than build one from scratch.
        this.controllerBuilder = Fresco.newDraweeControllerBuilder().setOldController((imageView as SimpleDraweeView).controller)
        if (controllerListener != null) {
            this.controllerBuilder = this.controllerBuilder.setControllerListener(controllerListener)
        }
    }
}
