/*
 * Finds the channel id of what is currently being watched. The source is the ParentalControls
 * content while `ParentalControls.initialized` is set, and otherwise the fragment's channel data
 * with the player's state. CHANNEL content gives its own id. LIVE and RECORDING give the program's
 * or recording's channel id in live mode, or when the current time lies within its start and end.
 * Every other case gives null.
 */
package app.playback5

import app.media.PlaybackSession
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.parental.ParentalControls
import com.symerex.client.connect.tv.TvControllerFragment
import com.symerex.client.util.TimeUtils

object ChannelResolver {
    @JvmStatic
    fun resolveCurrentChannelId(fragment: TvControllerFragment): String? {
        // Read on every call, but used only when the parental-controls content is not in effect.
        val player = PlaybackSession.getInstance().getPlayerState()

        val simulated = ParentalControls.initialized
        val content = if (simulated) ParentalControls.currentContent else fragment.userExperienceModel.channelData

        // Never reassigned, so every fallback branch returns null.
        val channelId: String? = null

        return when (content?.type) {

            ContentData.Type.LIVE -> {
                val data = if (simulated) content?.programData else player?.programData

                when {
                    data == null -> channelId

                    // Live mode skips the time window check.
                    fragment.isLiveMode() -> data.channel_id

                    else -> {
                        val now = TimeUtils.nowMillis()
                        // Both bounds count as inside. Example: start 1000 and end 2000 give the
                        // id for now 1000, 1500 or 2000, and null for now 2500.
                        if (data.start_time > now || now > data.end_time) channelId
                        else data.channel_id
                    }
                }
            }

            ContentData.Type.CHANNEL -> content?.channelId

            ContentData.Type.RECORDING -> {
                val record = if(simulated) content?.recording
                             else player?.recording

                when {
                    record == null -> channelId

                    fragment.isLiveMode() -> record.channel_id

                    else -> {
                        val now = TimeUtils.nowMillis()
                        if (record.start_time > now || now > record.end_time) channelId
                        else record.channel_id
                    }
                }
            }

            else -> channelId
        }
    }
}
