/*
 * Provides one Comparator whose ordering is chosen by kind, with both arguments cast per kind.
 * Kinds 0 and 2 sort by time with the newest first, kind 1 sorts ascending by sort key, and any
 * other kind sorts ascending by page number.
 */
package app.launcher

import com.symerex.client.connect.core.datasources.ContentData
import app.search2.SearchRepository
import java.util.Comparator

/**
 * Comparator whose ordering is picked by [kind].
 */
class RankComparator(val kind: Int) : Comparator<Any?> {
    override fun compare(o1: Any?, o2: Any?) = when (kind) {
        // Most recently opened apps first.
        0 -> compareValues((o2 as AppEntry).lastOpenTime, (o1 as AppEntry).lastOpenTime)
        // compareValues places a null sort key before any non-null key.
        1 -> compareValues((o1 as ContentData).getSortKey(), (o2 as ContentData).getSortKey())
        2 -> {
            val s1 = o1 as ContentData
            // The arguments are swapped, so later recording start times sort first.
            java.lang.Long.compare((o2 as ContentData).recording.recording_start_time, s1.recording.recording_start_time)
        }
        else -> compareValues((o1 as SearchRepository.SearchResultsPage).page, (o2 as SearchRepository.SearchResultsPage).page)
        }
}
