/*
 * Logs a stream session error's code and message, then passes its message, detail and code
 * unchanged to the listener.
 */
package com.symerex.client.connect.core.media.streammanager

import com.symerex.client.connect.core.log.AppLogger

fun notifyError(listener: StreamSessionListener, error: StreamSession.Status.Error) {
    AppLogger.get().error(TAG, "Notifying error ${error.code}, ${error.message}")
    listener.onError(error.message, error.detail, error.code)
}

/**
 * Same tag text as StreamSessionManager.TAG, so these log entries group with the manager's own.
 */
private const val TAG: String = "StreamSessionManager"
