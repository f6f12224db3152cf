package app.streams

import com.symerex.client.connect.core.epg.EpgChannelManager
import com.symerex.client.rest.data.ChannelData
import io.reactivex.rxjava3.functions.Function

/**
 * A step of the guide's region channel load (kind 5, the only one used): drops the channels that
 * came without an id, since the store keys channels by id and the comparison with the stored
 * channels matches them by id.
 */
class StreamSessionErrorMapper(
    private val manager: EpgChannelManager,
    private val kind: Int
) : Function<MutableList<ChannelData>, MutableList<ChannelData>> {

    override fun apply(channels: MutableList<ChannelData>): MutableList<ChannelData> {
        val kept = channels.filterTo(ArrayList()) { !it.id.isNullOrEmpty() }
        if (kept.size != channels.size) {
            EpgChannelManager.logMessage("Dropped ${channels.size - kept.size} channels without an id (step $kind)")
        }
        return kept
    }
}
