/*
 * Checks that RecordedIdsFilter.apply maps episodes to their program ids, dropping any whose
 * shared_ref_id is in the filter's set or whose program id is null or empty, and that kind 3 is
 * rejected.
 */
package mappers

import com.symerex.client.rest.data.ScheduledEpisode
import org.junit.Assert.assertEquals
import org.junit.Test

class RecordedIdsFilterTest {

    private fun episode(programId: String?, sharedRefId: String) = ScheduledEpisode().apply {
        program_id = programId
        shared_ref_id = sharedRefId
    }

    @Test
    fun dropsPendingCancelledAndIdlessEpisodes() {
        val episodes = listOf(episode("p1", "s1"), episode("p2", "s2"), episode("", "s3"), episode(null, "s4"))
        // s2 is in the set and the third and fourth episodes have no usable id, so only p1 is
        // left.
        assertEquals(listOf("p1"), RecordedIdsFilter(setOf("s2"), 7).apply(episodes))
    }

    @Test(expected = IllegalArgumentException::class)
    fun unknownKindThrows() {
        RecordedIdsFilter(emptySet(), 3).apply(emptyList())
    }
}
