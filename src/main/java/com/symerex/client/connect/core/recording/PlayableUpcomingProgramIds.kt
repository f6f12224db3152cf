package com.symerex.client.connect.core.recording

import com.symerex.client.rest.data.ScheduledEpisode
import com.symerex.client.util.TimeUtils

class PlayableUpcomingProgramIds(
    private val playableRecordings: Set<String?>
): Function1<List<ScheduledEpisode>, List<String?>> {

    /**
     * Keeps episodes that start strictly after now (in seconds, like program_start_time) and
     * whose shared_ref_id is not already playable. The program ids returned may be null.
     */
    override fun invoke(upcomingProgramList: List<ScheduledEpisode>): List<String?> =
        upcomingProgramList.filter {
            it.program_start_time > TimeUtils.getCurrentTime()
                    && it.shared_ref_id !in playableRecordings
        }.map { it.program_id }
}
