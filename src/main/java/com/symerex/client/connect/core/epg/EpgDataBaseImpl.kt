package com.symerex.client.connect.core.epg

import com.symerex.client.connect.core.room.EPGRoomDatabase
import com.symerex.client.rest.data.ChannelData
import com.symerex.client.rest.data.ProgramData
import com.symerex.client.rest.data.liteEpg.LiteProgramData

/**
 * The guide's local store: the channel lineup of each region and the programs of each loaded
 * batch, so that a batch already loaded is served without asking the guide API again
 * (BatchLoadTask) and a region's lineup can be compared with the API's (ChannelDataUpdater).
 *
 * The rows are kept for the life of the process. The Room database the guide was given has no
 * generated implementation in this build (EPGRoomDatabase_Impl is what Room's annotation
 * processor writes), so nothing is read from or written to it.
 */
class EpgDataBaseImpl(@Suppress("UNUSED_PARAMETER") roomDatabase: EPGRoomDatabase?) {

    /** Stored channels by region, each region's by channel id. */
    private val channelsByRegion = LinkedHashMap<String, LinkedHashMap<String, ChannelData>>()

    /** Stored programs by the id of the batch that loaded them. */
    private val programsByBatch = LinkedHashMap<String, List<ProgramData>>()

    /** The channel [channelId] as stored for [regionId]; null when that region has none. */
    @Synchronized
    fun getChannelsByIdAndRegion(channelId: String?, regionId: String?): ChannelData? =
        channelsByRegion[regionId]?.get(channelId)

    /** The channels stored for [regionId], in the order they were stored. */
    @Synchronized
    fun getChannelsByRegion(regionId: String?): List<ChannelData> =
        channelsByRegion[regionId]?.values?.toList().orEmpty()

    /** Stores (or replaces, by id) the channels of [region]. */
    @Synchronized
    fun storeChannels(channels: List<ChannelData>, region: String) {
        val stored = channelsByRegion.getOrPut(region) { LinkedHashMap() }
        for (channel in channels) {
            stored[channel.id] = channel
        }
    }

    /** Removes the given channels from every region that holds them. */
    @Synchronized
    fun removeChannelData(channels: List<ChannelData>) {
        for (stored in channelsByRegion.values) {
            for (channel in channels) {
                stored.remove(channel.id)
            }
        }
    }

    /** Removes the regions other than [regionIds] with their channels; returns how many channels went. */
    @Synchronized
    fun removeChannelsNotInRegions(regionIds: Collection<String?>): Int {
        var removed = 0
        val iterator = channelsByRegion.entries.iterator()
        while (iterator.hasNext()) {
            val entry = iterator.next()
            if (!regionIds.contains(entry.key)) {
                removed += entry.value.size
                iterator.remove()
            }
        }
        return removed
    }

    /** Stores the programs [batch] loaded, replacing what it loaded before. */
    @Synchronized
    fun savePrograms(programs: List<ProgramData>, batch: EpgBatch) {
        programsByBatch[batch.batchId] = ArrayList(programs)
    }

    /** The programs stored for the batch [batchId]; empty when it has not been loaded. */
    @Synchronized
    fun getProgramsByBatchId(batchId: String?): List<ProgramData> = programsByBatch[batchId].orEmpty()

    /** The stored program on [channelId] that airs at [timeSec]; null when none is stored. */
    @Synchronized
    fun getProgramsByChannelId(channelId: String?, timeSec: Long): LiteProgramData? =
        programsByBatch.values.asSequence().flatten()
            .firstOrNull { it.channel_id == channelId && it.start_time <= timeSec && timeSec < it.end_time }
            ?.let { EpgUtils.toLiteProgram(it) }

    /** The stored programs of [channelIds] that air within [startSec, endSec), each once, by start time. */
    @Synchronized
    fun getProgramsByChannelIdsAndTimeRange(channelIds: List<String>, startSec: Long, endSec: Long): List<LiteProgramData> =
        programsByBatch.values.asSequence().flatten()
            .filter { channelIds.contains(it.channel_id) && it.start_time < endSec && it.end_time > startSec }
            .distinctBy { it.channel_id to it.id }
            .sortedBy { it.start_time }
            .map { EpgUtils.toLiteProgram(it) }
            .toList()
}
