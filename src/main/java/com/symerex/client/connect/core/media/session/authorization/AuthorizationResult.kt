package com.symerex.client.connect.core.media.session.authorization

import com.symerex.client.connect.core.media.streammanager.StreamSessionManager

/**
 * What a granted playback authorization hands the session: the stream session manager that holds
 * the authorized stream sessions (null when the media needs none) and the key the player reports
 * under. The session's callback releases the manager's sessions when the result arrives stale.
 */
class AuthorizationResult(
    val streamManager: StreamSessionManager?,
    val sessionKey: String
)
