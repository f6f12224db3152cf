package app.data.entities

import com.symerex.client.rest.data.ChannelData

/**
 * One row of the EPG database's channel table (EPGRoomDatabase.getProgramDao(), a StringItemStore):
 * a guide channel stored for a region, found by its channel id and region.
 */
class ChannelRecord(val channelId: String, val region: String, val channel: ChannelData)
