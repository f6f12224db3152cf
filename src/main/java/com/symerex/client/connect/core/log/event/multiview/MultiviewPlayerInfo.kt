/*
 * Holds counters and flags for one multiview playback session, with Gson SerializedName
 * annotations fixing the snake_case key each field is written under when serialized.
 */
package com.symerex.client.connect.core.log.event.multiview

import com.google.gson.annotations.SerializedName
import com.symerex.client.connect.core.log.BaseEvent

class MultiviewPlayerInfo : BaseEvent(){
    @SerializedName("total_multiview_player_number")
    var totalPlayerCount: Long = 0

    @SerializedName("total_session_duration_second")
    var totalDurationSeconds: Long = 0

    @SerializedName("total_frame_dropped")
    var totalFrameDropped: Long = 0

    /**
     * Kept as a String rather than a number, so callers supply the frame-drop rate already
     * formatted; it defaults to empty.
     */
    @SerializedName("seconds_per_framedrop")
    var secondsPerFrameDrop: String = ""

    @SerializedName("frame_drop_event_count")
    var frameDropEventCount: Long = 0

    @SerializedName("playback_started")
    var playbackStarted = false

    /**
     * Unlike the Long counters, the bitrate is an Int, in bits per second as its key states.
     */
    @SerializedName("multiview_player_max_bitrate_bps")
    var maxBitratebps: Int = 0

    /**
     * Defaults to an empty string rather than null.
     */
    @SerializedName("media_error")
    var mediaError: String = ""

}
