package com.symerex.client.rest.data;

import java.io.Serializable;
import java.util.List;

/**
 * The profile's series recordings with their details, as the series recordings call returns them;
 * Gson fills the field from the JSON key of the same name.
 */
public class SeriesRecordingDetailsResponse implements Serializable {
    public List<SeriesRecording> series_recording_details;
}
