package app.sorting

import app.content3.RecentsItem
import app.ranking.RankedEntry
import com.google.common.collect.j_2
import com.symerex.client.rest.data.ProgramData

/**
 * Holds several unrelated orderings; [kind] selects which one [compare] applies.
 */
class SortComparator(
    @JvmField val kind: Int,
) : Comparator<Any?> {
    override fun compare(a: Any?, b: Any?): Int =
        when (kind) {
            // Lower rank first; equal ranks fall back to ascending name.
            0 -> {
                a as RankedEntry
                b as RankedEntry
                val rc = a.rank.compareTo(b.rank)
                if (rc != 0) rc else a.name.compareTo(b.name)
            }
            // Operands are swapped, so the newest creation_time sorts first.
            1 -> (b as RecentsItem).item.creation_time
                .compareTo((a as RecentsItem).item.creation_time)
            2 -> {
                // Only the first element of each list is compared; the rest are ignored.
                a as List<*>
                b as List<*>
                (a[0] as V0.f_2.g_2).compareTo(b[0] as V0.f_2.g_2)
            }
            3 -> {
                a as V0.f_2.i_2
                b as V0.f_2.i_2
                // The order is chosen from a's flags only; it is then applied to t and then to s.
                val isForwarded = (a.n && a.q)
                val order1 = if (isForwarded) V0.f_2.k else V0.f_2.k.e()
                val o = j_2.a
                a.o.javaClass
                o.b(a.t, b.t, order1).b(a.s, b.s, order1).e()
            }
            4 -> {
                a as ProgramData
                b as ProgramData
                // Earliest start_time first.
                a.start_time.compareTo(b.start_time)
            }
            else -> {
                a as v1.b_2.a_2
                b as v1.b_2.a_2
                // Operands are swapped, so larger b sorts first.
                b.b.compareTo(a.b)
            }
        }
}
