/*
 * Checks how Mappers picks one episode from a list by start time and watched flag, for two kinds
 * given to its constructor: 21 takes the latest available episode and 23 the episode to resume.
 * The lists are passed out of order, so the choice cannot come from position.
 */
package app.common;

import static org.junit.Assert.assertSame;

import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.rest.data.Recording;

import java.util.Arrays;
import java.util.Collections;
import java.util.NoSuchElementException;

import org.junit.Test;

public class MappersTest {

    /**
     * In seconds, to match the whole-hour offsets of 3600 and 7200 used below.
     */
    private static final long NOW = System.currentTimeMillis() / 1000L;

    private static ContentData episode(long start, boolean watched) {
        ContentData episode = new ContentData();
        episode.recording = new Recording();
        episode.recording.start_time = start;
        episode.recording.is_watched = watched;
        return episode;
    }

    @Test
    public void latestAvailableIsTheLastStartedElseTheEarliestUpcoming() {
        ContentData old = episode(NOW - 7200, true);
        ContentData recent = episode(NOW - 3600, false);
        ContentData next = episode(NOW + 3600, false);
        ContentData later = episode(NOW + 7200, false);
        // recent (NOW-3600) and old (NOW-7200) have started, and recent started last; when none
        // has started, next (NOW+3600) is the earliest upcoming.
        assertSame(recent, new Mappers(21).apply(Arrays.asList(next, recent, old)));
        assertSame(next, new Mappers(21).apply(Arrays.asList(later, next)));
    }

    @Test
    public void resumeIsTheEarliestUnwatchedStartedElseTheLatestStarted() {
        ContentData watched = episode(NOW - 7200, true);
        ContentData unwatched = episode(NOW - 3600, false);
        ContentData alsoWatched = episode(NOW - 1800, true);
        // Of the started episodes only unwatched has is_watched false, so it wins; when all are
        // watched, alsoWatched (NOW-1800) started latest.
        assertSame(unwatched, new Mappers(23).apply(Arrays.asList(alsoWatched, unwatched, watched)));
        assertSame(alsoWatched, new Mappers(23).apply(Arrays.asList(alsoWatched, watched)));
    }

    @Test(expected = NoSuchElementException.class)
    public void noStartedEpisodeLeavesNothingToResume() {
        // The only episode starts an hour ahead, so none has started and the choice throws.
        new Mappers(23).apply(Collections.singletonList(episode(NOW + 3600, false)));
    }
}
