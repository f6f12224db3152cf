/*
 * Holds a content category and whether that content can be resumed, defaulting to OTHER and not
 * resumable.
 */
package com.symerex.client.connect.core.media.data

data class ResumableContent(@JvmField var type: Type = Type.OTHER, @JvmField var resumable: Boolean = false) {

    enum class Type {
        LIVE,
        CATCHUP,
        STARTOVER,
        BLACKOUT,
        OTHER
    }
}
