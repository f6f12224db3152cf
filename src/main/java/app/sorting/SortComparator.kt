/*
 * One comparator class whose kind picks the ordering. Each kind casts both arguments to its own
 * type, so mixing types throws ClassCastException.
 */
package app.sorting

import app.content3.RecentsItem
import app.ranking.RankedEntry
import com.symerex.client.rest.data.ProgramData

/**
 * Holds several unrelated orderings; [kind] selects which one [compare] applies.
 */
class SortComparator(
    @JvmField val kind: Int,
) : Comparator<Any?> {
    override fun compare(a: Any?, b: Any?): Int =
        when (kind) {
            0 -> {
                a as RankedEntry
                b as RankedEntry
                val rc = a.rank.compareTo(b.rank)
                // Rank decides first and name breaks ties. For example, equal ranks with names a
                // and b give a negative result.
                if (rc != 0) rc else a.name.compareTo(b.name)
            }
            // The arguments are swapped, so a newer creation_time sorts first.
            1 -> (b as RecentsItem).item.creation_time
                .compareTo((a as RecentsItem).item.creation_time)
            4 -> {
                a as ProgramData
                b as ProgramData
                a.start_time.compareTo(b.start_time)
            }
            else -> throw IllegalStateException("No ordering of kind $kind")
        }
}
