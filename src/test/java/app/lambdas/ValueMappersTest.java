/*
 * Checks which episode ValueMappers(22) picks from episodes with start times in seconds around
 * now. It picks the most recently started one if any has started, and otherwise the one starting
 * soonest, whatever the input order.
 */
package app.lambdas;

import static org.junit.Assert.assertSame;

import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.datasources.PlainContentData;
import com.symerex.client.rest.data.ProgramData;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

public class ValueMappersTest {

    private static ContentData airingAt(long startTime) {
        ContentData episode = new PlainContentData();
        episode.program = new ProgramData();
        episode.program.start_time = startTime;
        return episode;
    }

    @Test
    public void latestEpisodeIsTheLastStartedOneElseTheEarliestUpcoming() {
        // start_time holds seconds, so now is taken in seconds too.
        long now = System.currentTimeMillis() / 1000L;
        ContentData old = airingAt(now - 7200);
        ContentData recent = airingAt(now - 60);
        ContentData next = airingAt(now + 3600);
        ContentData later = airingAt(now + 7200);
        ValueMappers mapper = new ValueMappers(22);

        assertSame(recent, mapper.apply(Arrays.asList(next, recent, old)));
        assertSame(next, mapper.apply(Arrays.asList(later, next)));
    }

    @Test(expected = java.util.NoSuchElementException.class)
    public void aSeriesWithoutEpisodesHasNoLatestEpisode() {
        // An empty list has no episode to return, so apply throws NoSuchElementException.
        new ValueMappers(22).apply(Collections.emptyList());
    }
}
