/*
 * Builds the body that creates a series recording: the series id plus lists of target devices and
 * per-channel info. There are setters only, so it is built for sending. Each list starts empty.
 */
package com.symerex.platform.guide.dto;

import com.google.gson.annotations.SerializedName;
import java.util.ArrayList;
import java.util.List;

/**
 * Request that creates a series recording for a series on the given devices and channels.
 */
public class CreateSeriesRecording {

    @SerializedName("series_id")
    private String seriesId;

    /**
     * Both lists start as empty ArrayLists, so a request built without these setters sends empty
     * arrays. Passing null to a setter leaves that field null instead.
     */
    @SerializedName("recording_devices")
    private List<RecordingDevices> recordingDevices = new ArrayList<>();

    @SerializedName("create_series_channel_info")
    private List<CreateSeriesChannelInfo> createSeriesChannelInfos = new ArrayList<>();

    public void setSeriesId(String seriesId) {
        this.seriesId = seriesId;
    }

    public void setRecordingDevices(List<RecordingDevices> recordingDevices) {
        this.recordingDevices = recordingDevices;
    }

    public void setCreateSeriesChannelInfos(List<CreateSeriesChannelInfo> createSeriesChannelInfos) {
        this.createSeriesChannelInfos = createSeriesChannelInfos;
    }
}
