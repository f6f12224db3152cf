package com.symerex.client.connect.core.media.constants

/**
 * Names of the kinds of media the player handles.
 */
object MediaConstants {

    /** What is being played. The callers switch on the ordinal: 0 live, 1 VOD, 2 recording, 3 TVOD. */
    enum class MEDIA_TYPE {
        LIVE,
        VOD,
        RECORDING,
        TVOD
    }

    /** The media classes the playback URL templates are kept for; the names are matched ignoring case. */
    enum class MEDIA_CLASS {
        TV,
        VOD,
        RECORDING
    }

    /**
     * The player view a playback is set up for; [value] is its name in the client config's
     * switch-group and quality-label keys (e.g. "main_player_default").
     */
    enum class MEDIA_PLAYER_VIEW_TYPE(val value: String) {
        MAIN_PLAYER("main_player"),
        INLINE_PLAYER("inline_player")
    }

    /** How much of a playback the player's stats log (a new stream starts at CORE). */
    enum class LOG_LEVEL {
        CORE
    }

    /** The player implementation a stream is played with. */
    enum class MEDIA_PLAYER {
        NATIVE
    }

    /** The decoder a stream is played with. */
    enum class MEDIA_DECODER {
        NATIVE
    }

    /** How a stream was started. */
    enum class MEDIA_START_TYPE {
        NORMAL
    }

    /** How a stream ended (a new stream's stats start as ended by the user). */
    enum class MEDIA_FINISH_TYPE {
        USER
    }
}
