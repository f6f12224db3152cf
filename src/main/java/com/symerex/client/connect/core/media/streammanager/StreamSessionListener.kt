package com.symerex.client.connect.core.media.streammanager

/**
 * Hears what happens to the stream sessions a player holds: all sessions acquired, an event of a
 * session, or an error (acquire, heartbeat or resume) with its message, detail and code.
 */
interface StreamSessionListener {
    fun onSessionAcquired(playbackUrl: String?)

    fun onEvent(instanceId: String?, type: String?, value: Long)

    fun onError(message: String, detail: String?, code: Long)
}
