package com.symerex.client.connect.core.media.constants

/**
 * Names of the kinds of media the player handles.
 */
object MediaConstants {

    /** What is being played. */
    enum class MEDIA_TYPE {
        LIVE,
        RECORDING,
        VOD,
        TVOD
    }

    /** The media classes the playback URL templates are kept for; the names are matched ignoring case. */
    enum class MEDIA_CLASS {
        TV,
        VOD,
        RECORDING
    }
}
