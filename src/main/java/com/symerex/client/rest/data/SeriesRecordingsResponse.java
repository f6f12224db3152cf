package com.symerex.client.rest.data;

import java.util.List;

/** The series recordings of a profile, as the recordings lists return them. */
public class SeriesRecordingsResponse {
    public List<SeriesRecording> series_recording;
}
