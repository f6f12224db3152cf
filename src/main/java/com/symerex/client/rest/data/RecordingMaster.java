package com.symerex.client.rest.data;

import com.google.gson.annotations.SerializedName;

/**
 * The answer of the all-recordings call: the profile's single recordings and its series
 * recordings, each list in its own wrapper (either may be missing).
 */
public class RecordingMaster {
    @SerializedName("recordings")
    public RecordingsResponse recordings;

    @SerializedName("series_recordings")
    public SeriesRecordingsResponse seriesRecordings;
}
