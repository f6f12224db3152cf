/*
 * Lists series scheduled to record in a paged grid drawn from the scheduled recordings source.
 */
package app.recordings.tabs;

import com.symerex.client.connect.core.datasources.RecordingRequestType;

/** Every series scheduled to record. */
public class ScheduledSeriesTab extends RecordingsBaseFragment {

    public ScheduledSeriesTab() {
        // A click opens the series' details with RecordingDetailsType 2; the name string id is the
        // same one RecordedSeriesTab returns.
        super(2, RecordingRequestType.SERIES);
    }

    @Override
    public int getNameResId() {
        return 2132018039;
    }

    @Override
    public String getTitle() {
        return "Manage Recordings/Scheduled/Series";
    }
}
