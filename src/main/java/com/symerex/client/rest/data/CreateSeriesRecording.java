package com.symerex.client.rest.data;

import java.io.Serializable;
import java.util.List;

/**
 * The body that creates a series recording for the profile: the series, the recording devices
 * (source types, e.g. "netpvr"), one entry per channel with its options (see
 * {@link CreateSeriesChannelInfo}) and the id of the device that asks.
 */
public class CreateSeriesRecording implements Serializable {
    public String series_id;
    public List<String> recording_devices;
    public List<CreateSeriesChannelInfo> create_series_channel_info;
    public String client_device_id;

    public CreateSeriesRecording(String seriesId, List<String> recordingDevices,
                                 List<CreateSeriesChannelInfo> channelInfos, String clientDeviceId) {
        this.series_id = seriesId;
        this.recording_devices = recordingDevices;
        this.create_series_channel_info = channelInfos;
        this.client_device_id = clientDeviceId;
    }
}
