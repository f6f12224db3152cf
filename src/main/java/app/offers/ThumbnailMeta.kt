package app.offers

/**
 * One thumbnail format of an offer: the format's name (size or aspect) and the image URL.
 */
data class ThumbnailMeta(val format: String, val url: String)
