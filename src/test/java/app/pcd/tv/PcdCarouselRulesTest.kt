/*
 * Covers three helpers: RecentsErrorLogger.indexOfSelectedRow, LimitListMapper and
 * PcdBatchRefresher. carousel builds filter rows keyed f0, f1 and so on, each with the selected
 * flag given.
 */
package app.pcd.tv

import com.symerex.client.connect.core.pcd.PCDCarouselData
import com.symerex.client.connect.core.pcd.PCDFilterData
import io.reactivex.rxjava3.core.Single
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import paging.PagedIterator
import paging.RecordingCursorFilter

/** The TV home's carousel rules: which filter row is selected, how many items a row keeps, and how recording rows page. */
class PcdCarouselRulesTest {

    private fun carousel(vararg selected: Boolean) =
        PCDCarouselData(filterDataList = selected.mapIndexed { i, s -> PCDFilterData(filterKey = "f$i", isSelected = s) })

    @Test
    fun selectedFilterIsTheFirstSelectedOneOrNone() {
        assertEquals(1, RecentsErrorLogger.indexOfSelectedRow(carousel(false, true, true)))
        assertEquals(-1, RecentsErrorLogger.indexOfSelectedRow(carousel(false, false)))
        // With no rows at all the result is -1, the same as when no row is selected.
        assertEquals(-1, RecentsErrorLogger.indexOfSelectedRow(carousel()))
    }

    @Test
    fun rowKeepsAtMostItsLimit() {
        fun limit(count: Int, items: List<String>) = (LimitListMapper(count).apply(items) as Single<*>).blockingGet()
        assertEquals(listOf("a", "b"), limit(2, listOf("a", "b", "c")))
        // A limit above the list's size returns the list unchanged rather than failing.
        assertEquals(listOf("a"), limit(5, listOf("a")))
    }

    @Test
    fun recordingRowsComeInBatchesAndTheOverflowWaitsForTheNextBatch() {
        val pages = ArrayDeque(listOf(listOf("1", "2", "3"), listOf("4", "5")))
        val source = object : PagedIterator<String> {
            override fun hasNext() = pages.isNotEmpty()
            override fun next() = pages.removeFirst()
        }
        val batches = PcdBatchRefresher(object : RecordingCursorFilter(3, source) {
            // Accepting every entity makes the count depend only on paging, so pages of 3 and 2
            // give 5 items.
            override fun accept(entity: Any) = true
        }, 4)
        assertEquals(4, batches.next().size)
        assertTrue(batches.hasNext())
        // The first batch takes 4 of the 5 items and pulls the second page to fill itself. The
        // fifth item is held and returned as the next batch of 1.
        assertEquals(1, batches.next().size)
        assertFalse(batches.hasNext())
    }
}
