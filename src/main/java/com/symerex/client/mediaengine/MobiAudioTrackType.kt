package com.symerex.client.mediaengine

/**
 * The kinds of audio track the media engine offers; described (DES_) tracks carry audio
 * description. The ordinal travels in the "audioTrackTypePreference" extra.
 */
enum class MobiAudioTrackType {
    STEREO,
    SURROUND,
    DES_STEREO,
    DES_SURROUND;

    /** Two-channel sound: plain or described stereo. */
    val isStereoSound: Boolean
        get() = this == STEREO || this == DES_STEREO

    /** Multichannel sound: plain or described surround (MediaInfo's Dolby opt-in reads it). */
    val isSurroundSound: Boolean
        get() = this == SURROUND || this == DES_SURROUND
}
