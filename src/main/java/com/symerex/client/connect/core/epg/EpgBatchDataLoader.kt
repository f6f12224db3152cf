package com.symerex.client.connect.core.epg

import app.lineup.LineupUtils
import com.symerex.client.rest.GuideAPI
import com.symerex.client.rest.data.ProgramResponse
import com.symerex.client.util.StringUtils
import java.util.concurrent.CountDownLatch
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicInteger

/**
 * Loads the guide's batches (see [BatchLoadTask]) on a small pool: asks the guide API for a
 * batch's channels, keeps the programs of the batch's window, and hands them on while the batch
 * is in view. [paused] stops new loads; [stopLatch] lets a caller wait for the running ones.
 */
class EpgBatchDataLoader(val database: EpgDataBaseImpl, val guideApi: GuideAPI) {

    @Volatile
    var paused: Boolean = false

    /** The manager the loaded programs go to; null while no guide listens. */
    @Volatile
    var channelManager: EpgChannelManager? = null

    val activeTasks = AtomicInteger()

    @Volatile
    var stopLatch: CountDownLatch? = null

    val activeRequests: AtomicInteger
        get() = activeTasks

    /** Counted down by every finished task; a no-op latch when nobody waits. */
    val latch: CountDownLatch
        get() = stopLatch ?: CountDownLatch(0)

    val listener: EpgChannelManager?
        get() = channelManager

    /** The programs of [channelIds] (comma-separated) that air in [startTime, endTime). */
    fun fetchPrograms(channelIds: String, startTime: Long, endTime: Long): ProgramResponse {
        val lineup = LineupUtils.getLineupIfSuperAggregated()
        val response = guideApi.getProgramByIds(channelIds, if (StringUtils.isEmptyText(lineup)) null else lineup).blockingFirst()
        val inWindow = ProgramResponse()
        inWindow.programs = response.programs.orEmpty().filter { it.start_time < endTime && it.end_time > startTime }
        return inWindow
    }

    /** The batch is one the viewport hits and its window has not ended. */
    fun isBatchVisible(batch: EpgBatch, now: Long): Boolean {
        val region = EpgBatchManager.getInstance().batches.firstOrNull { it.regionId == batch.regionId } ?: return false
        return batch.endTime > now && region.spareBatches.contains(batch.index)
    }

    /**
     * A loaded batch that is not stale yet is reloaded when its window starts within one of the
     * configured refresh ranges (hours from now) and its data is older than that range allows.
     */
    fun shouldReload(batch: EpgBatch, now: Long): Boolean {
        val ranges = EpgUtils.readEpgRefreshRanges() ?: return false
        return ranges.any { range ->
            range != null &&
                batch.startTime >= range.minRangeValueToEpoch(now) &&
                batch.startTime < range.maxRangeValueToEpochTime(now) &&
                now - batch.lastLoadTime >= range.batchMaxAgeInSec()
        }
    }

    companion object {
        const val TAG = "EpgBatchDataLoader"

        @JvmField
        var EXECUTOR: ExecutorService = Executors.newFixedThreadPool(3)

        /** A pool shut down (e.g. at logout) is replaced before new batches are queued. */
        @JvmStatic
        @Synchronized
        fun prepareExecutor() {
            if (EXECUTOR.isShutdown) {
                EXECUTOR = Executors.newFixedThreadPool(3)
            }
        }
    }
}
