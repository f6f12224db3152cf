/*
 * Orders mixed objects through one Comparator class. The constructor's kind picks both the element
 * type expected and the ordering rule: media sessions by channel through SortComparator, formats
 * by descending bitrate, content data by program start time and then channel id, and recordings by
 * start time for every other kind. Elements must match the type for their kind.
 */
package app.dispatch4

import androidx.media3.common.Format
import app.sort.SortComparator
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.rest.data.Recording
import java.util.Collections

/**
 * Comparator whose ordering is selected by [kind].
 */
class MultiComparator(@JvmField val kind: Int) : Comparator<Any> {

    /**
     * This constructor always selects kind 0, the session-by-channel ordering, and does not store
     * the comparator it is passed.
     */
    constructor(sortComparator: SortComparator) : this(0)

    /**
     * A null argument throws at the !! checks, and an argument of the wrong type for the kind
     * throws ClassCastException at the cast.
     */
    override fun compare(o1: Any?, o2: Any?): Int {
        val key1 = o1!!
        val key2 = o2!!
        return when (kind) {
            0 -> {
                val session1 = key1 as MobiMediaSession
                val session2 = key2 as MobiMediaSession
                app.sort.SortComparator.compareChannels(session1.channel, session2.channel)
            }
            1 -> {
                // Sorts by bitrate in descending order: the larger bitrate comes first.
                val signalCode1 = key1 as Format
                // For example, if o1 has bitrate 2000000 and o2 has 500000, the result is 500000 -
                // 2000000, which is negative, so o1 sorts first.
                val signalCode2 = key2 as Format;
                (signalCode2.bitrate - signalCode1.bitrate)
            }
            3 -> {
                val contentData1 = key1 as ContentData
                val contentData2 = key2 as ContentData
                // Only equal start times fall through to channel id, so two programs that start
                // together sort by channel.
                if (contentData1.program.start_time != contentData2.program.start_time) {
                    contentData1.program.start_time.compareTo(contentData2.program.start_time)
                } else {
                    contentData1.program.channel_id.compareTo(contentData2.program.channel_id)
                }
            }
            else -> {
                // Any kind other than 0, 1 or 3, including 2, reaches this branch and treats both
                // elements as recordings.
                val recording1 = key1 as Recording
                val recording2 = key2 as Recording;
                recording1.start_time.compareTo(recording2.start_time)
            }
        }
    }
}
