package mappers

import com.symerex.client.rest.data.ScheduledEpisode
import io.reactivex.rxjava3.functions.Function

/**
 * Kind 7 (core.recording.RecordingSupplier, its only user): scheduled episodes to the program ids
 * still to search, leaving out episodes whose shared ref is in [excludedIds] (recordings pending
 * cancellation) and episodes without a program id.
 */
class RecordedIdsFilter(private val excludedIds: Set<String>, private val kind: Int) :
    Function<List<ScheduledEpisode>, List<String>> {

    override fun apply(episodes: List<ScheduledEpisode>): List<String> = when (kind) {
        7 -> episodes.filter { it.shared_ref_id !in excludedIds }.mapNotNull { it.program_id?.takeIf(String::isNotEmpty) }
        else -> throw IllegalArgumentException("Unknown filter kind $kind")
    }
}
