/*
 * Checks PlayableUpcomingProgramIds, built with a set of shared ref ids that are already playable.
 * Of three episodes, it keeps only p1, which is in the future with an id not in the set. It drops
 * p2, whose s2 is in the set, and p3, which started 60 s ago.
 */
package com.symerex.client.connect.core.recording

import com.symerex.client.rest.data.ScheduledEpisode
import com.symerex.client.util.TimeUtils
import org.junit.Assert.assertEquals
import org.junit.Test

/** The scheduled list keeps the series episodes still to come that cannot be played yet. */
class PlayableUpcomingProgramIdsTest {

    /**
     * Start times are offsets from TimeUtils.getCurrentTime(), so whether an episode is past or
     * future does not depend on when the test runs.
     */
    private fun episode(programId: String, sharedRefId: String, startsInSeconds: Long) = ScheduledEpisode().apply {
        program_id = programId
        shared_ref_id = sharedRefId
        program_start_time = TimeUtils.getCurrentTime() + startsInSeconds
    }

    @Test
    fun keepsFutureEpisodesThatAreNotAlreadyPlayable() {
        val episodes = listOf(
            episode("p1", "s1", 3600),
            episode("p2", "s2", 7200),
            episode("p3", "s3", -60),
        )
        assertEquals(listOf("p1"), PlayableUpcomingProgramIds(setOf("s2")).invoke(episodes))
    }
}
