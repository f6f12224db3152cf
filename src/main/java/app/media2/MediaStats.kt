package app.media2

/**
 * Unset fields read as zero or empty, never null. Caption and subtitle fields are read-only, so
 * change them through copy().
 */
data class MediaStats(
    var videoVariant: String = "",
    var bytesReceived: Long = 0,
    var downloadRate: Long = 0,
    var audioVariant: String = "",
    var audioBitrate : Long = 0,
    var audioChannels : Int = 0,
    var audioSampleRate : Int = 0,
    var audioLanguage : String = "",
    var audioCodec : String = "",
    var videoBitrate: Long = 0,
    var videoCodec : String = "",
    var videoFrameRate : Double = 0.0,
    var videoWidth : Int = 0,
    var videoHeight : Int = 0,
    val ccLanguage : String = "",
    val ccType : String = "",
    val subtitleLanguage : String = "",
    val subtitleType : String = "",
    var avgVideoBitrate : Long =0,
    var totalDroppedFrames : Int =0,
    /** The engine's description of the variant it reported (container, codecs and size). */
    var streamInfo: String? = null,
    /** When the variant was reported, in epoch milliseconds. */
    var timestamp: Long = 0
)
