package com.symerex.client.connect.core.log

/**
 * Gets what the remote logger holds to the server before logging stops (RemoteLoggerAppender.close):
 * the lines still queued are buffered and the buffer is uploaded.
 */
object RetaPersistor {

    @JvmStatic
    fun forceFlush() {
        val queued = ArrayList<org.json.JSONObject>()
        RemoteLogger.logQueue.drainTo(queued)
        RemoteLogger.bufferedLogCount += queued.size
        RemoteLogger.bufferLogs(queued)
        RemoteLogger.flush()
    }
}
