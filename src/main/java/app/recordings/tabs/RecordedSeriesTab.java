/*
 * Lists series with recorded episodes in a paged grid drawn from the recently recorded source.
 */
package app.recordings.tabs;

import com.symerex.client.connect.core.datasources.RecordingRequestType;

/** Every series with recorded episodes. */
public class RecordedSeriesTab extends RecordingsBaseFragment {

    public RecordedSeriesTab() {
        // A click on a series opens its details with NavigateToRecordingDetails set and
        // RecordingDetailsType 1.
        super(1, RecordingRequestType.SERIES);
    }

    @Override
    public int getNameResId() {
        return 2132018039;
    }

    @Override
    public String getTitle() {
        return "Manage Recordings/Recorded/Series";
    }
}
