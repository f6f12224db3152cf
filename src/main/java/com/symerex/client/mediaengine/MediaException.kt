package com.symerex.client.mediaengine

/**
 * A failure reported by the media engine: the engine's numeric error code, its message, and the
 * error type/details text that the player hands on to onMediaError.
 */
class MediaException @JvmOverloads constructor(
    val errorCode: Long,
    message: String?,
    val details: String? = null,
) : Exception(message)
