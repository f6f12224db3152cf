package com.symerex.client.connect.core.media.data

/**
 * Pairs a content category with whether its playback can be resumed.
 */
data class ResumableContent(val contentType: Type, val resumable: Boolean) {

    enum class Type {
        LIVE,
        CATCHUP,
        STARTOVER,
        BLACKOUT,
        OTHER
    }
}
