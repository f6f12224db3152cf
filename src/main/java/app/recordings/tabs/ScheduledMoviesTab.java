/*
 * Lists movies scheduled to record in a paged grid drawn from the scheduled recordings source.
 */
package app.recordings.tabs;

import com.symerex.client.connect.core.datasources.RecordingRequestType;

/** Every movie scheduled to record. */
public class ScheduledMoviesTab extends RecordingsBaseFragment {

    public ScheduledMoviesTab() {
        // A click opens the movie overlay titled for scheduled; the name string id is the same one
        // RecordedMoviesTab returns.
        super(2, RecordingRequestType.INDIVIDUAL_MOVIES);
    }

    @Override
    public int getNameResId() {
        return 2132018033;
    }

    @Override
    public String getTitle() {
        return "Manage Recordings/Scheduled/Movies";
    }
}
