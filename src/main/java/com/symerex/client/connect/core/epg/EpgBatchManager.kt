package com.symerex.client.connect.core.epg

import com.symerex.client.util.TimeUtils
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The guide's load grid, one [RegionBatchSet] per region: the region's channels in groups of
 * [channelsPerBatch], the guide range from the batch start time in windows of [batchStepSeconds],
 * and one [EpgBatch] per group and window, window-major.
 */
class EpgBatchManager(
    @JvmField val batchStepSeconds: Long,
    @JvmField val channelsPerBatch: Int,
    @JvmField val rangeSeconds: Long,
) {
    @JvmField
    val batches = CopyOnWriteArrayList<RegionBatchSet>()

    /** The region ids last checked by [isRegionListStale]; [removeStaleRegions] keeps only these. */
    private var checkedRegionIds: Collection<String?> = emptyList()

    /** The first window starting at [batchStartTime] is over, so the grid must be rebuilt. */
    fun needsRecalculation(batchStartTime: Long): Boolean = TimeUtils.now() >= batchStartTime + batchStepSeconds

    fun getBatchesForRegion(regionId: String?): List<EpgBatch> =
        batches.firstOrNull { it.regionId == regionId }?.batches ?: emptyList()

    /** A stored region that is no longer wanted, or whose grid starts too long ago. */
    @Synchronized
    fun isRegionListStale(regionIds: Collection<String?>): Boolean {
        checkedRegionIds = ArrayList(regionIds)
        return batches.any { isStale(it) }
    }

    @Synchronized
    fun removeStaleRegions() {
        batches.removeAll { isStale(it) }
    }

    private fun isStale(set: RegionBatchSet): Boolean =
        !checkedRegionIds.contains(set.regionId) || needsRecalculation(set.batchStartTime)

    @Synchronized
    fun clear() {
        batches.clear()
    }

    /**
     * The batch set of a region built from its channel list (DispatchAdapter kind 4), with each
     * channel's load time; its grid starts at the current window.
     */
    inner class RegionBatch(regionId: String?, channelIds: List<String>, @JvmField val timestamps: List<Long>) :
        RegionBatchSet(this@EpgBatchManager, regionId, channelIds, TimeUtils.now() / batchStepSeconds * batchStepSeconds)

    open class RegionBatchSet(
        @JvmField val owner: EpgBatchManager,
        @JvmField val regionId: String?,
        @JvmField val channelIds: List<String>,
        @JvmField val batchStartTime: Long,
    ) {
        /** Channel groups per window. */
        @JvmField
        val batchCount: Int = Math.max(1, (channelIds.size + owner.channelsPerBatch - 1) / owner.channelsPerBatch)

        @JvmField
        val windowCount: Int = ((owner.rangeSeconds + owner.batchStepSeconds - 1) / owner.batchStepSeconds).toInt()

        @JvmField
        val batches: List<EpgBatch> = (0 until windowCount * batchCount).map { index ->
            val window = index / batchCount
            val group = index % batchCount
            val from = group * owner.channelsPerBatch
            val ids = channelIds.subList(Math.min(from, channelIds.size), Math.min(from + owner.channelsPerBatch, channelIds.size))
            EpgBatch("$regionId:$window:$group", ArrayList(ids), batchStartTime + window * owner.batchStepSeconds,
                owner.batchStepSeconds, 0L, regionId).also { it.index = index }
        }

        /** Indices of the batches the viewport hits, ascending. */
        @JvmField
        var spareBatches: List<Int> = emptyList()

        /** The batch indices of one window. */
        fun getIndexRange(window: Int): IntRange = (window * batchCount) until ((window + 1) * batchCount)

        companion object {
            /**
             * All indices of [range], the columns of [centralChannels] first, then the columns
             * next to them, one below and one above per step. Range 10..14 around columns [2, 3]
             * gives 12, 13, 11, 14, 10.
             */
            @JvmStatic
            fun orderAroundRange(range: IntRange, centralChannels: List<Int>): List<Int> {
                val size = range.last - range.first + 1
                val columns = ArrayList<Int>(size)
                centralChannels.filterTo(columns) { it in 0 until size }
                var below = (centralChannels.minOrNull() ?: 0) - 1
                var above = (centralChannels.maxOrNull() ?: -1) + 1
                while (below >= 0 || above < size) {
                    if (below >= 0) columns.add(below--)
                    if (above < size) columns.add(above++)
                }
                return columns.map { range.first + it }
            }
        }
    }

    companion object {
        /** Windows of 4 hours, 20 channels a batch, 72 hours of guide. */
        private val INSTANCE = EpgBatchManager(4 * 3600L, 20, 72 * 3600L)

        @JvmStatic
        fun getInstance(): EpgBatchManager = INSTANCE
    }
}
