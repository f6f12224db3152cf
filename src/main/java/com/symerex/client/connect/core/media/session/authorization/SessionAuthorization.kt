package com.symerex.client.connect.core.media.session.authorization

import com.symerex.client.connect.core.media.streammanager.StreamSessionListener

/**
 * The playback authorization that a StreamSessionManager works for: it tells the session's
 * current media time (s) and hears whether the stream sessions were acquired or failed.
 */
interface SessionAuthorization : StreamSessionListener {
    /** Reads the session's current media time (s) each time it is called. */
    val getMediaTime: () -> Long
}
