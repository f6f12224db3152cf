package com.symerex.client.connect.core.epg

import com.symerex.client.connect.core.log.AppLogger

/**
 * The task [EpgChannelManager.startBatchLoading] queues after a pass's batch tasks. The loader's
 * pool runs tasks in the order they were queued, so this one starts once every batch task of the
 * pass has been taken up; it logs the end of the pass and whether the pass went past the priority
 * batches ([backgroundQueued]: some queued batch had no priority).
 */
class CredentialManager(
    val loader: EpgBatchDataLoader,
    val backgroundQueued: Boolean,
) : Runnable {
    override fun run() {
        AppLogger.getInstance().info(
            EpgBatchDataLoader.TAG,
            "*** EndBatchLoading. Background batches queued: {}. Tasks still running: {}, paused: {}",
            backgroundQueued,
            loader.activeRequests.get(),
            loader.paused,
        )
    }
}
