package com.symerex.client.connect.core.media.streammanager

import app.media3.PlaybackParams

/**
 * A StreamSession is requested when a connection to a stream is established, at which point the
 * caller is notified of success or failure.  It is the responsibility of the caller to release the
 * session for the acquired stream.  While the session is held, the caller must send heartbeats
 * within the interval the session specifies.
 */
@SuppressWarnings("unused")
interface StreamSession {

    /**
     * A Success may carry a null sessionId.
     */
    fun acquire(connection: PlaybackParams): StreamSession.Status
    /**
     * While the session is held, this must be called within getIntervalMillis().
     */
    fun sendHeartbeat(connection: PlaybackParams, mediaTime: Long): StreamSession.Status
    /**
     * Returns nothing, so a failed release is not reported to the caller.
     */
    fun release(connection: PlaybackParams, mediaTime: Long)
    /**
     * Milliseconds; the manager sends each heartbeat one second before this runs out, but never
     * sooner than one second.
     */
    fun getIntervalMillis(): Long

    /**
     * Sealed with two cases, so a when over Status covers every outcome.
     */
    sealed class Status {
        class Success(val sessionId: String?): Status()
        class Error(val message: String, val detail: String?, val code: Long): Status()
    }
}
