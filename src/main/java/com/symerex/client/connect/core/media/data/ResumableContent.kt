package com.symerex.client.connect.core.media.data

/**
 * Pairs a content category with whether its playback can be resumed.
 */
data class ResumableContent(val contentType: Type, @JvmField val resumable: Boolean) {

    enum class Type {
        LIVE,
        CATCHUP,
        STARTOVER,
        BLACKOUT,
        OTHER
    }

    /** [resumable] and [contentType] under the names the playback consumer reads them by. */
    @JvmField
    val canResume: Boolean = resumable

    @JvmField
    val type: Type = contentType
}
