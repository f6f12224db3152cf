package com.symerex.client.rest.data;

import java.io.Serializable;

/**
 * One channel of a series recording request: the channel (null with is_series_across_all_channels: every
 * channel), whether repeats are recorded, the extra time after each episode in seconds, and how many
 * episodes to keep at most (-1: all).
 */
public class CreateSeriesChannelInfo implements Serializable {
    public String channel_id;
    public boolean allow_repeat_recording;
    public int post_roll_duration;
    public boolean is_series_across_all_channels;
    public int keep_at_most;

    public CreateSeriesChannelInfo(String channelId, boolean allowRepeatRecording, int postRollDuration,
                                   boolean acrossAllChannels, int keepAtMost) {
        this.channel_id = channelId;
        this.allow_repeat_recording = allowRepeatRecording;
        this.post_roll_duration = postRollDuration;
        this.is_series_across_all_channels = acrossAllChannels;
        this.keep_at_most = keepAtMost;
    }
}
