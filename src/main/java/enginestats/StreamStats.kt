package enginestats

/**
 * One report of the stream the engine is playing: which variant (rendition) and at what bitrate,
 * and when.
 */
class StreamStats(
    /** The stream's description (container, codecs and size of the variant). */
    val streamInfo: String?,
    val variantId: String?,
    /** In bits per second. */
    val bitrate: Long,
    /** When the variant was reported, in epoch milliseconds. */
    val timestamp: Long
) {
    override fun toString(): String =
        "StreamStats(variantId=$variantId, bitrate=$bitrate, timestamp=$timestamp, streamInfo=$streamInfo)"
}
