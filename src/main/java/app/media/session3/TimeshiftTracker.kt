package app.media.session3

import app.resources.LogHelper
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.epg.Channel
import com.symerex.client.connect.core.media.MediaErrorUtils

/**
 * Keeps track of the last started timeshift channel and its initial playback position.
 */
class TimeshiftTracker(val session: PlaybackSession) {

    companion object {

        /**
         * The channel's own duration wins only when positive. Otherwise the app-wide default in
         * seconds is used, also when channel is null.
         */
        fun getTimeshiftDuration(channel: Channel?): Long {
            // Resource lookup; the result is not used
            LogHelper.checkInt(2132018588)
            if (channel != null) {
                val channelData = channel.channelData
                if (channelData.timeshift_duration.toLong() > 0L) {
                    return channelData.timeshift_duration.toLong()
                }
            }
            return AppManager.getDependencies().getClientConfig().getLong("timeshift_buffer_duration_secs")
        }
    }

    /**
     * PlayerStatusCallback sets channel and startTime together on a first launch or channel
     * switch.
     */
    var channel: Channel? = null
    var startTime: Long = -1

    /**
     * -1 for a null channel or one other than the tracked one.
     */
    fun getChannelStartTime(channel: Channel?): Long {

        channel?.takeIf { (it == this.channel) }?.let {
            return startTime
        }
        return -1
    }

    /**
     * Returns the current playback position minus the channel's timeshift duration.
     *
     * @param channel
     */
    fun getTimeshiftOffset(channel: Channel?): Long {

        val currentPlaybackPosition = MediaErrorUtils.getPlaybackPositionOrDefault(session)
        val timeshiftDuration = getTimeshiftDuration(channel)
        // A position of 5,000 with a 3,600 duration gives 1,400. The result is negative when the
        // position is below the duration.
        return currentPlaybackPosition - timeshiftDuration
    }

    /** The tracked channel's start position (the phone player's name for [startTime]). */
    val position: Long
        get() = startTime

    /** The start position of [channel] when it is the tracked one, else -1. */
    fun positionFor(channel: Channel?): Long = getChannelStartTime(channel)
}
