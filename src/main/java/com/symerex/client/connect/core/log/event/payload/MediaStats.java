/*
 * Tracks per-playback statistics as strings that Gson serializes under the annotated keys. The
 * constructor resets the statistics to their defaults, and callers then fill fields piecemeal.
 * update copies startup time, consumed duration, bit rate, data received and highest variant from
 * PlaybackStats; the timestamp methods stamp the current server time in seconds; updateCount
 * increments the seek and pause counters; and the end-reason setters record why playback stopped.
 * The playback session id is handled apart from the rest: resetMediaStatsInfo leaves it untouched,
 * and it stays null until resetPlaybackSessionID or updatePlaybackSessionID runs.
 */
package com.symerex.client.connect.core.log.event.payload;

import android.annotation.SuppressLint;

import app.garvetix.PlaybackStats;

import com.google.gson.annotations.SerializedName;
import com.symerex.client.connect.core.log.BaseEvent;
import com.symerex.client.rest.data.DefaultConstants;
import com.symerex.client.util.ServerClock;

import java.util.Objects;

public class MediaStats extends BaseEvent {
    /**
     * The string "0", used both as the reset value of each counter and as the sentinel updateCount
     * checks before parsing.
     */
    private static final String DEFAULT_INT = String.valueOf(0);
    private static final String DEFAULT_PLAYBACK_SESSION_ID = String.valueOf(DefaultConstants.DEFAULT_PLAYBACK_SESSION_ID);
    @SerializedName("media_startup_time")
    public String MediaStartupTimeSeconds;
    @SerializedName("media_consumption_duration")
    public String MediaConsumedDurationSeconds;
    @SerializedName("video_end_reason")
    public String VideoEndReason;
    @SerializedName("video_end_reason_details")
    public String VideoEndReasonDetail;
    @SerializedName("media_started_timestamp")
    public String MediaStartedTimestamp;
    @SerializedName("media_ended_timestamp")
    public String MediaLastTimestamp;
    @SerializedName("bit_rate")
    public String BitRate;
    @SerializedName("megabytes_received")
    public String MegaBytesReceived;
    @SerializedName("highest_variant")
    public String HighestVariant;
    @SerializedName("video_start_position")
    public String VideoStartPosition;
    @SerializedName("video_last_position")
    public String VideoLastPosition;
    @SerializedName("fast_forward_count")
    public String FastForwardCount;
    @SerializedName("rewind_count")
    public String RewindCount;
    @SerializedName("pause_count")
    public String PauseCount;
    @SerializedName("program_started_timestamp")
    public String PlayStartedTimestamp;
    @SerializedName("program_ended_timestamp")
    public String PlayEndedTimestamp;
    /**
     * equals compares this field but hashCode omits it; equal objects still hash alike.
     */
    @SerializedName("playback_session_id")
    public String PlayBackSessionId;

    public MediaStats() {
        resetMediaStatsInfo();
    }

    private String getCurrentServerTimeSeconds() {
        // Server milliseconds are divided by 1000 with truncation, so 12345678 ms yields "12345".
        Long serverTimeSeconds = ServerClock.getInstance().currentTimeMillis() / 1000;
        return serverTimeSeconds.toString();
    }

    /**
     * Resets only the fast forward, rewind and pause counters; resetMediaStatsInfo calls this as
     * its first step.
     */
    public void clearCounts() {
        FastForwardCount = RewindCount = PauseCount = DEFAULT_INT;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;
        MediaStats that = (MediaStats) o;
        return Objects.equals(MediaStartupTimeSeconds, that.MediaStartupTimeSeconds)
                && Objects.equals(MediaConsumedDurationSeconds, that.MediaConsumedDurationSeconds)
                && Objects.equals(VideoEndReason, that.VideoEndReason)
                && Objects.equals(VideoEndReasonDetail, that.VideoEndReasonDetail)
                && Objects.equals(MediaStartedTimestamp, that.MediaStartedTimestamp)
                && Objects.equals(MediaLastTimestamp, that.MediaLastTimestamp)
                && Objects.equals(BitRate, that.BitRate)
                && Objects.equals(MegaBytesReceived, that.MegaBytesReceived)
                && Objects.equals(HighestVariant, that.HighestVariant)
                && Objects.equals(VideoStartPosition, that.VideoStartPosition)
                && Objects.equals(VideoLastPosition, that.VideoLastPosition)
                && Objects.equals(FastForwardCount, that.FastForwardCount)
                && Objects.equals(RewindCount, that.RewindCount)
                && Objects.equals(PauseCount, that.PauseCount)
                && Objects.equals(PlayStartedTimestamp, that.PlayStartedTimestamp)
                && Objects.equals(PlayEndedTimestamp, that.PlayEndedTimestamp)
                && Objects.equals(PlayBackSessionId, that.PlayBackSessionId);
    }

    @Override
    public int hashCode() {
        return Objects.hash(MediaStartupTimeSeconds,
                MediaConsumedDurationSeconds,
                VideoEndReason,
                VideoEndReasonDetail,
                MediaStartedTimestamp,
                MediaLastTimestamp,
                BitRate,
                MegaBytesReceived,
                HighestVariant,
                VideoStartPosition,
                VideoLastPosition,
                FastForwardCount,
                RewindCount,
                PauseCount,
                PlayStartedTimestamp,
                PlayEndedTimestamp);
    }

    /**
     * Returns every statistic except the session id to its initial value: empty strings for times
     * and positions, "NA" for the end reasons and the variant, and "0" for bit rate, megabytes and
     * consumed duration.
     */
    public void resetMediaStatsInfo() {
        clearCounts();
        MediaStartupTimeSeconds = "";
        VideoEndReason = "NA";
        VideoEndReasonDetail = "NA";
        MediaStartedTimestamp = "";
        MediaLastTimestamp = "";
        BitRate = "0";
        MegaBytesReceived = "0";
        HighestVariant = "NA";
        VideoStartPosition = "";
        VideoLastPosition = "";
        PlayStartedTimestamp = "";
        PlayEndedTimestamp = "";
        MediaConsumedDurationSeconds = "0";
    }

    public void resetPlaybackSessionID() {
        PlayBackSessionId = DEFAULT_PLAYBACK_SESSION_ID;
    }

    public void setEndReason(EndReason endReason) {
        // Enum toString gives the constant name, so EndReason.USER is stored as "USER"; the detail
        // keeps its previous value.
        VideoEndReason = endReason.toString();
    }

    @SuppressLint("DefaultLocale")
    public void setFormatedMediaConsumedDurationFromMilli(Long mediaConsumedDurationMilliseconds) {
        long mediaConsumedDuration = mediaConsumedDurationMilliseconds / 1000;
        MediaConsumedDurationSeconds = String.valueOf(mediaConsumedDuration);
    }

    public void update(PlaybackStats playbackStats) {
        // A null stats object leaves every field as it was.
        if (playbackStats == null) return;
        MediaStartupTimeSeconds = String.valueOf(playbackStats.startupTimeMs / 1000);
        MediaConsumedDurationSeconds = String.valueOf(playbackStats.consumedDurationMs / 1000);
        BitRate = String.valueOf(playbackStats.bitRate);
        // Bytes are scaled to megabytes by dividing by 1024 * 1024.
        MegaBytesReceived = String.valueOf(Math.round(playbackStats.bytesReceived / (1024 * 1024)));
        HighestVariant = playbackStats.highestVariant;
    }

    /**
     * Matches counterType case-insensitively against "forward", "rewind" and "pause" and ignores
     * anything else. A counter at "0" becomes "1"; otherwise its value is parsed and incremented,
     * so "2" becomes "3". A null counterType throws.
     */
    public void updateCount(String counterType) {
        if (counterType.equalsIgnoreCase("forward")) {
            FastForwardCount = DEFAULT_INT.equals(FastForwardCount) ? "1" : String.valueOf(Integer.parseInt(FastForwardCount) + 1);
        } else if (counterType.equalsIgnoreCase("rewind")) {
            RewindCount = DEFAULT_INT.equals(RewindCount) ? "1" : String.valueOf(Integer.parseInt(RewindCount) + 1);
        } else if (counterType.equalsIgnoreCase("pause")) {
            PauseCount = DEFAULT_INT.equals(PauseCount) ? "1" : String.valueOf(Integer.parseInt(PauseCount) + 1);
        }
    }

    public void updateMediaLastTimestamp() {
        MediaLastTimestamp = getCurrentServerTimeSeconds();
    }

    public void updateMediaStartedTimestamp() {
        MediaStartedTimestamp = getCurrentServerTimeSeconds();
    }

    public void updatePlayEndedTimestamp() {
        PlayEndedTimestamp = getCurrentServerTimeSeconds();
    }

    public void updatePlayStartedTimestamp() {
        PlayStartedTimestamp = getCurrentServerTimeSeconds();
    }

    /**
     * Stored as the decimal string of the int, so 42 becomes "42".
     */
    public void updatePlaybackSessionID(int sessionId) {
        PlayBackSessionId = Integer.toString(sessionId);
    }

    /**
     * Works like the one-argument form but also replaces the detail text, which
     * resetMediaStatsInfo sets back to "NA".
     */
    public void setEndReason(EndReason endReason, String endReasonDetail) {
        VideoEndReason = endReason.toString();
        VideoEndReasonDetail = endReasonDetail;
    }

    /**
     * The constant names are what the setEndReason methods write into video_end_reason.
     */
    public enum EndReason {
        END_OF_MEDIA,
        USER,
        ERROR,
        SYSTEM_INTERRUPT,
        PLAYBACK_NOT_ENDED
    }
}
