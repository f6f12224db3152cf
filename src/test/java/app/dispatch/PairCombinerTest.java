/*
 * Checks PairCombiner, which merges two EpisodeLists into one. The second constructor argument
 * picks the kind: 15 combines series and recorded episodes, and 3 has no combination.
 */
package app.dispatch;

import static org.junit.Assert.assertEquals;

import app.series.EpisodeLists;

import com.symerex.client.connect.core.datasources.ContentData;

import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;

/** How a combined season lists the series' episodes and the recorded ones (CombinedSeasonProvider). */
public class PairCombinerTest {

    private static ContentData item(String id) {
        ContentData data = new ContentData();
        data.id = id;
        return data;
    }

    @Test
    public void seriesEpisodesComeBeforeRecordedOnesInBothLists() throws Throwable {
        // The series has playable s1 and s2 and upcoming s3; the recorded list, built from a
        // single list, holds only the playable r1.
        EpisodeLists series = new EpisodeLists(Arrays.asList(item("s1"), item("s2")), Collections.singletonList(item("s3")));
        EpisodeLists recorded = new EpisodeLists(Collections.singletonList(item("r1")));

        EpisodeLists combined = new PairCombiner(null, 15).apply(series, recorded);

        assertEquals(Arrays.asList("s1", "s2", "r1"), ids(combined.getPlayableEpisodes()));
        // Only the series supplies an upcoming episode here, so s3 stands alone.
        assertEquals(Collections.singletonList("s3"), ids(combined.getUpcomingEpisodes()));
    }

    @Test(expected = IllegalStateException.class)
    public void aKindWithNoCombinationFails() throws Throwable {
        // Kind 3 throws IllegalStateException even when both lists are empty.
        new PairCombiner(null, 3).apply(new EpisodeLists(Collections.emptyList()), new EpisodeLists(Collections.emptyList()));
    }

    /**
     * Reduces the items to their ids, so their order can be compared against plain string lists.
     */
    private static java.util.List<String> ids(java.util.List<ContentData> items) {
        java.util.List<String> ids = new java.util.ArrayList<>();
        for (ContentData item : items) {
            ids.add(item.id);
        }
        return ids;
    }
}
