package com.symerex.client.rest.data;

import com.symerex.platform.core.dto.ErrorWrapper;

import java.io.Serializable;
import java.util.List;

/**
 * The answer to creating or updating a series recording: per channel, either the series recording made on
 * it or the error that kept it from being made.
 */
public class SeriesRecordingResponse implements Serializable {
    public String series_id;
    public List<SeriesRecordingInfo> series_recording_info;

    public static class SeriesRecordingInfo implements Serializable {
        public String channel_id;
        public SeriesRecording series_recording;
        public ErrorWrapper error;
    }
}
