package app.images

/** The size, in pixels, that an image is requested and shown at. */
data class ImageSize(val width: Int, val height: Int)
