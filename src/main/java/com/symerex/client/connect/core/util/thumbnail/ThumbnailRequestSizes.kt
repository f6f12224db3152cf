package com.symerex.client.connect.core.util.thumbnail

import com.symerex.client.connect.core.util.FrescoImage

class ThumbnailRequestSizes {
    var wallpaper: ThumbnailSizes? = null
    var landscape: ThumbnailSizes? = null
    var logo: ThumbnailSizes? = null
    var poster: ThumbnailSizes? = null

    /**
     * LOGO (square) requests use the logo sizes, and null or unlisted aspects fall to poster. WALLPAPER
     * has its own entry here.
     */
    fun getThumbnailSizes(imageType: FrescoImage.ImageAspect?): ThumbnailSizes? {
        return when (imageType) {
            FrescoImage.ImageAspect.LANDSCAPE -> {
                landscape
            }
            FrescoImage.ImageAspect.WALLPAPER -> {
                wallpaper
            }
            FrescoImage.ImageAspect.LOGO -> {
                logo
            }
            else -> poster
        }
    }

}
