/*
 * Lists single episodes scheduled to record in a paged grid drawn from the scheduled recordings
 * source.
 */
package app.recordings.tabs;

import com.symerex.client.connect.core.datasources.RecordingRequestType;

/** Every single episode scheduled to record. */
public class ScheduledEpisodesTab extends RecordingsBaseFragment {

    public ScheduledEpisodesTab() {
        // Tab 2 also picks the scheduled empty message and passes RecordingDetailsType 2 when an
        // episode's details open.
        super(2, RecordingRequestType.INDIVIDUAL_EPISODE);
    }

    @Override
    public int getNameResId() {
        return 2132018036;
    }

    @Override
    public String getTitle() {
        return "Manage Recordings/Scheduled/Episodes";
    }
}
