package com.symerex.client.rest.data;

import java.io.Serializable;
import java.util.List;

/**
 * The body of a series-recording update: the series, the devices that record it and, per channel,
 * the options to apply there (repeats, post-roll, across all channels, keep at most).
 */
public class UpdateSeriesRecording implements Serializable {
    public String series_id;
    public List<String> recording_devices;
    public List<CreateSeriesChannelInfo> update_series_channel_info;

    public UpdateSeriesRecording(String seriesId, List<String> recordingDevices, List<CreateSeriesChannelInfo> channelInfos) {
        this.series_id = seriesId;
        this.recording_devices = recordingDevices;
        this.update_series_channel_info = channelInfos;
    }
}
