/*
 * Holds lists of view image sizes for poster, landscape and square images, and returns one list
 * for a given image aspect.
 */
package com.symerex.client.connect.core.util.thumbnail

import com.symerex.client.connect.core.util.FrescoImage

class ImageSizeConfig {
    var poster: List<ViewImageSize> = emptyList()
    var landscape: List<ViewImageSize> = emptyList()
    var square: List<ViewImageSize> = emptyList()

    /**
     * LANDSCAPE and WALLPAPER share the landscape list and LOGO uses square. A null or any other
     * aspect gets poster.
     */
    fun getImageAspectSizeInfo(imageType: FrescoImage.ImageAspect?): List<ViewImageSize> {
        return when (imageType) {
            FrescoImage.ImageAspect.LANDSCAPE -> {
                landscape
            }
            FrescoImage.ImageAspect.LOGO -> {
                square
            }
            FrescoImage.ImageAspect.WALLPAPER -> {
                landscape
            }
            else -> poster
        }
    }
}
