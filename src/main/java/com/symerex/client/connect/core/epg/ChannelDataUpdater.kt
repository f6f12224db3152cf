package com.symerex.client.connect.core.epg

import io.reactivex.rxjava3.functions.BiFunction
import com.symerex.client.connect.core.log.AppLogger
import com.symerex.client.rest.data.ChannelData
import com.symerex.client.util.StringUtils

/**
 * Reconciles the channels from the API with those stored in the db for one region, and returns
 * Channels built from the full API list.
 */
class ChannelDataUpdater(private val loader:EpgChannelManager, private val region:String) : BiFunction<MutableList<ChannelData>, MutableList<ChannelData>, MutableList<Channel>> {

    override fun apply(apiChannels:MutableList<ChannelData>, channelsFromDB:MutableList<ChannelData>):MutableList<Channel> {

        EpgChannelManager.logMessage("Start compareAndUpdateChannelData for region: $region")

        val result = mutableListOf<Channel>()

        // With no API channels, the stored channels are returned as they are and nothing in the db
        // is written or removed.
        if(StringUtils.isEmpty(apiChannels)) {
            if(StringUtils.isNotEmpty(channelsFromDB)) {
                result.addAll(channelsFromDB.map { Channel(it) })
            }

            return result
        }


        // Copy taken before step #3 trims apiChannels, so the result still holds every API channel
        // and not only the stored ones.
        val channelsToStoreFromApi = mutableListOf<ChannelData>().apply { addAll(apiChannels) }

        // Channel data is stored when the db has none or when it differs from the API
        var updateBatch = false
        if(StringUtils.isNotEmpty(channelsFromDB)) {
            // Channels differ if the counts differ or a db channel has no equal API channel with the same id
            var channelsChanged = true
            if(channelsFromDB.size == apiChannels.size) {
                // If two API channels share an id, the later one wins.
                val apiChannelsById = HashMap<String, ChannelData>(apiChannels.size)
                for(channel in apiChannels) {
                    apiChannelsById[channel.id] = channel
                }
                // Relies on ChannelData equality, so one changed field in a channel with the same
                // id counts as a change.
                channelsChanged = channelsFromDB.any { apiChannelsById[it.id] != it }
            }
            AppLogger.getInstance().debug("EpgDataLoader", "The channel counts are API: {} and DB: {} for region {}", apiChannels.size, channelsFromDB.size, region)
            if(channelsChanged) {
                AppLogger.getInstance().info("I", "EPG RESET: Some channel data changed, need to pause EPG and reset everything!")

                //region EPG RESET: Step #1: Pause BatchDataLoader
                AppLogger.getInstance().info("I", "EPG RESET: Step #1: Pausing EpgBatchDataLoader to prevent new requests")
                //endregion

                //region EPG RESET: Step #2: Cancel all scheduled and wait for existing requests to end
                AppLogger.getInstance().info("I", "EPG RESET: Step #2: Cancelling scheduled and waiting for existing requests to end")
                // Runs before any channel is removed or stored below.
                loader.pauseLoader()
                //endregion

                //region EPG RESET: Step #3: Remove obsolete channels
                AppLogger.getInstance().info("I", "EPG RESET: Step #3: Removing obsolete channels")
                val obsoleteChannels = mutableListOf<ChannelData>().apply { addAll(channelsFromDB) }
                // This mutates the caller's list: it keeps only db channels with no equal API
                // channel, which are then deleted. Example: db {A,B,C}, API {A,B',D} deletes B and
                // C.
                channelsFromDB.removeAll(apiChannels)
                loader.epgDatabase.removeChannelData(channelsFromDB)
                // Leaves only new or changed API channels, so in that example only B' and D are
                // stored.
                apiChannels.removeAll(obsoleteChannels)
                //endregion

                //region EPG RESET: Step #4: Re-initializing Batches list
                AppLogger.getInstance().info("I", "EPG RESET: Step #4: Re-initializing Batches list")
                updateBatch = true
                //endregion
            }
        } else {
            // An empty db stores the whole API list.
            updateBatch = true
        }

        // Store/Update the channel data to db
        if(updateBatch) {
            loader.epgDatabase.storeChannels(apiChannels, region)
        }

        // Remove stored channels which are not part of the selected regions
        val removed = loader.epgDatabase.removeChannelsNotInRegions(loader.regionIds)

        // Re-validate the batches if channels were removed or stored
        if(removed > 0 || updateBatch) {
            // Batches are revalidated only when the region filter removed channels or channels
            // were stored.
            loader.validateBatches(true)
        }

        result.addAll(channelsToStoreFromApi.map { Channel(it) })

        EpgChannelManager.logMessage("End compareAndUpdateChannelData for region: $region")
        return result
    }
}
