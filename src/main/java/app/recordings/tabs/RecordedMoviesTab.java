/*
 * Lists recorded individual movies in a paged grid drawn from the recently recorded source.
 */
package app.recordings.tabs;

import com.symerex.client.connect.core.datasources.RecordingRequestType;

/** Every recorded movie. */
public class RecordedMoviesTab extends RecordingsBaseFragment {

    public RecordedMoviesTab() {
        // With the movies request type, a click opens the movie recording overlay titled for
        // recorded rather than the details screen.
        super(1, RecordingRequestType.INDIVIDUAL_MOVIES);
    }

    @Override
    public int getNameResId() {
        return 2132018033;
    }

    @Override
    public String getTitle() {
        return "Manage Recordings/Recorded/Movies";
    }
}
