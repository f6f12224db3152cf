package com.symerex.client.connect.core.epg

/**
 * One cell of the guide's load grid: the programs of a group of channels of one region over one
 * time window [startTime, startTime + duration) in epoch seconds. Stored as a row of EPG_BATCH
 * (batchId, channelIds, startTime, duration, lastLoadedTime, regionId); the rest is load state.
 */
class EpgBatch(
    @JvmField val batchId: String,
    @JvmField val channelIds: List<String>,
    @JvmField val startTime: Long,
    @JvmField val duration: Long,
    @JvmField var lastLoadedTime: Long,
    @JvmField val regionId: String?,
) {
    /** Position of the batch in its region's grid (window * batchCount + group). */
    @JvmField
    var index: Int = -1

    /** A request for this batch is running. */
    @JvmField
    var inProgress: Boolean = false

    /** Its additional programs were merged into the guide once. */
    @JvmField
    var complete: Boolean = false

    /** Queued ahead of the others (part of the visible viewport). */
    @JvmField
    var priority: Boolean = false

    val endTime: Long
        get() = startTime + duration

    /** The channel ids as the programs request takes them: comma-separated. */
    val channelId: String
        get() = channelIds.joinToString(",")

    var lastLoadTime: Long
        get() = lastLoadedTime
        set(value) {
            lastLoadedTime = value
        }

    val updatedAt: Long
        get() = lastLoadedTime

    var isLoading: Boolean
        get() = inProgress
        set(value) {
            inProgress = value
        }

    val hitIndex: Int
        get() = index

    /** False forgets the last load, so the batch is requested again. */
    var loaded: Boolean
        get() = lastLoadedTime > 0
        set(value) {
            if (!value) lastLoadedTime = 0
        }

    /** Never loaded, or loaded longer than [MAX_AGE_SECONDS] before [now]. */
    fun isStale(now: Long): Boolean = lastLoadedTime <= 0 || now - lastLoadedTime >= MAX_AGE_SECONDS

    fun isExpired(now: Long): Boolean = isStale(now)

    override fun toString(): String = "EpgBatch($batchId, $regionId, $startTime+$duration, ${channelIds.size} channels)"

    companion object {
        /** Program data older than this is fetched again. */
        const val MAX_AGE_SECONDS = 6 * 3600L
    }
}
