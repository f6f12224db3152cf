/*
 * Collects playback startup measurements plus content and media descriptors for
 * DevPlaybackPerformanceEvent. Callers mark the start of a playback attempt with
 * updatePlaybackInitiatedTimestamp and the moment playback begins with
 * updatePlaybackStartedTimestamp. That second call also derives the startup duration from the two
 * timestamps, so the calls must come in that order. Media class and media id are set together
 * through updateMediaInfo, and all ten fields take part in equals and hashCode.
 */
package com.symerex.client.connect.core.log.event.performance

import com.google.gson.annotations.SerializedName
import com.symerex.client.connect.core.log.BaseEvent
import com.symerex.client.util.TimeUtils
import java.util.Objects

class DevPlaybackPerformanceInfo : BaseEvent() {

    @SerializedName("encountered_error")
    var encounteredError: Boolean = false

    @SerializedName("parental_controls_displayed")
    var parentalControlsDisplayed: Boolean = false

    @SerializedName("playback_initiated_timestamp")
    var playbackInitiatedTimestamp: Long = 0
        private set

    @SerializedName("playback_started_timestamp")
    var playbackStartedTimestamp: Long = 0
        private set

    /**
     * Written only by updatePlaybackStartedTimestamp, so it stays 0 until that method runs.
     */
    @SerializedName("playback_startup_duration")
    private var playbackStartupDuration: Long = 0

    @SerializedName("content_type")
    var contentType: String = "NA"

    @SerializedName("content_name")
    var contentName: String = "NA"

    @SerializedName("channel_id")
    var channelId: String = "NA"

    @SerializedName("media_class")
    private var mediaClass: String? = "NA"

    @SerializedName("media_id")
    private var mediaId: String? = "NA"

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as DevPlaybackPerformanceInfo

        if (contentType != other.contentType) return false
        if (contentName != other.contentName) return false
        if (channelId != other.channelId) return false
        if (mediaClass != other.mediaClass) return false
        if (mediaId != other.mediaId) return false
        if (encounteredError != other.encounteredError) return false
        if (parentalControlsDisplayed != other.parentalControlsDisplayed) return false
        if (playbackInitiatedTimestamp != other.playbackInitiatedTimestamp) return false
        if (playbackStartedTimestamp != other.playbackStartedTimestamp) return false
        if (playbackStartupDuration != other.playbackStartupDuration) return false

        return true
    }

    override fun hashCode(): Int {
        return Objects.hash(
            contentType,
            contentName,
            channelId,
            mediaClass,
            mediaId,
            encounteredError,
            parentalControlsDisplayed,
            playbackInitiatedTimestamp,
            playbackStartedTimestamp,
            playbackStartupDuration
        )
    }

    fun updateMediaInfo(mediaClass: String, mediaId: String) {
        this.mediaClass = mediaClass
        this.mediaId = mediaId
    }

    fun updatePlaybackInitiatedTimestamp() {
        // Calling this again restarts the measurement, and the duration is not recomputed until
        // the next started call.
        playbackInitiatedTimestamp = TimeUtils.currentTimeMillis()
    }

    fun updatePlaybackStartedTimestamp() {
        playbackStartedTimestamp = TimeUtils.currentTimeMillis()
        // For example, initiated at 1000 and started at 3500 gives 2500. If the initiated
        // timestamp was never set, it is still 0, and the duration equals the started timestamp
        // itself.
        playbackStartupDuration = playbackStartedTimestamp - playbackInitiatedTimestamp
    }
}
