package com.symerex.client.rest.data;

import com.symerex.platform.core.dto.ErrorWrapper;

import java.io.Serializable;
import java.util.List;

/** The answer to cancelling a series recording: per channel, done or the error that kept it. */
public class CancelSeriesRecordingResponse implements Serializable {
    public List<CancelSeriesChannelInfo> cancel_series_channel_info;

    public static class CancelSeriesChannelInfo implements Serializable {
        public String series_id;
        public String channel_id;
        public ErrorWrapper error;
    }
}
