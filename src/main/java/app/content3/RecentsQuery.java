package app.content3;

import java.util.Collections;
import java.util.List;

/**
 * A query to use for retrieving recent items.
 */
public final class RecentsQuery {

    /**
     * Sent only while useLimit is true. getRecordings clears useLimit.
     */
    public int limit = 100;

    public boolean useLimit = true;

    public boolean sortAscending = false;

    public List<String> filters = Collections.emptyList();

    public String category = null;

    public String recordingFilter = null;

    /** Whether the content playing now stays in the list; the recents data source takes it on each load. */
    public boolean includePlaying = false;

    /** The profile whose recents are asked for (the "resume watching" row sets the active profile's). */
    public String profileId = null;

    /**
     * Whether fully watched items are listed too ("true"/"false"), the other version's name for the completed filter:
     * "false" asks only for what is not completed (recordingFilter, sent as "completed"), anything else for all.
     */
    public void setIncludeWatched(String includeWatched) {
        recordingFilter = Boolean.FALSE.toString().equals(includeWatched) ? includeWatched : null;
    }

    public String getIncludeWatched() {
        return Boolean.FALSE.toString().equals(recordingFilter) ? recordingFilter : null;
    }
}
