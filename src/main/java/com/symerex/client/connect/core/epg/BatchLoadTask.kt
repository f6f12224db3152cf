/*
 * Loads one EPG batch's programs on a worker thread and hands them to the loader's listener. The
 * programs come from the server when the batch was never updated or is expired for the request
 * index, and from the local database otherwise. The loader's activeRequests count rises at the
 * start and falls at the end. Its latch is counted down on every exit, errors included, so a
 * thread waiting on the batch loads is always released.
 */
package com.symerex.client.connect.core.epg

import com.symerex.client.connect.core.log.AppLogger as EventLogger
import com.symerex.client.util.TimeUtils
import com.symerex.client.util.StringUtils as ValidationUtils

class BatchLoadTask(
    val dataLoader: EpgBatchDataLoader,
    val epgBatch: EpgBatch,
    val index: Long,
) : Runnable {
    override fun run() {
        val loader = dataLoader
        val batch = epgBatch
        val requestIndex = index
        loader.activeRequests.incrementAndGet()
        val tag = EpgBatchDataLoader.TAG
        try {
        // No usable local data for this batch, so request it from the server.
        if (batch.updatedAt == 0L || batch.isExpired(requestIndex)) {
            // Marks the batch as in flight; the finally below clears it whether the fetch succeeds
            // or throws.
            batch.isLoading = true
            EventLogger.getInstance().info(tag, "--> GetDataForBatch: Request server for regionId:{}, hit index: {}, batch: {}", batch.regionId, batch.hitIndex, batch.batchId)
            try {
                val data = loader.fetchPrograms(batch.channelId, batch.startTime, batch.endTime)
                EventLogger.getInstance()
                    .info(
                        tag,
                        "<-- GetDataForBatch: Received program data from server for hit index: {}, batch: {}. Programs count: {}",
                        batch.hitIndex, batch.batchId, data.programs.size,
                    )

                // An empty answer is neither merged nor saved.
                if (!ValidationUtils.isEmpty(data.programs)) {
                    val listener = loader.listener
                    // Programs are merged into the live guide only while the batch is visible now,
                    // but they are saved to the database either way.
                    if (listener != null &&
                        loader.isBatchVisible(
                            batch,
                            TimeUtils.nowSeconds(),
                        )
                    ) {
                        listener.mergeAdditionalPrograms(
                            EpgUtils.toEpgPrograms(batch.channelId, data.programs),
                            batch,
                        )
                    }

                    loader.database.savePrograms(data.programs, batch)
                }
            } catch (e: Throwable) {
                // Any failure is logged and swallowed, so the task still ends normally and
                // releases the latch.
                EventLogger.getInstance().error(tag, "<-- GetDataForBatch: Error while loading data from server for hit index: {}, batch {}. {}", batch.hitIndex, batch.batchId, e)
            } finally {
                batch.isLoading = false
            }
        } else { // Local DB hit
            // Without a listener a local hit does nothing; with a listener and the batch out of
            // view, it only writes a log line.
            val listener = loader.listener
            if (listener != null) {
                if (loader.isBatchVisible(
                        batch,
                        TimeUtils.nowSeconds(),
                    )
                ) {
                    EventLogger.getInstance()
                        .info(tag, "<-- GetDataForBatch: Batch is hit, sending data from DB to load mListener for hit index: {}, batch: {}", batch.hitIndex, batch.batchId)

                    listener.mergeAdditionalPrograms(
                        EpgUtils.toEpgPrograms(
                            batch.channelId,
                            loader.database.getProgramsByBatchId(batch.batchId),
                        ),
                        batch,
                    )
                } else {
                    EventLogger.getInstance().info(tag, "<-- GetDataForBatch: Local data available for hit index: {}, batch : {} ", batch.hitIndex, batch.batchId)
                }
            }
        }

        } finally {
            loader.activeRequests.decrementAndGet()
            loader.latch.countDown()
        }
    }
}
