package app.pcd.tv

import com.symerex.client.connect.core.pcd.PCDCarouselData
import com.symerex.client.connect.core.pcd.PCDFilterData
import io.reactivex.rxjava3.core.Single
import org.junit.Assert.assertEquals
import org.junit.Test

/** The TV home's carousel rules: which filter row is selected, and how many items a row keeps. */
class PcdCarouselRulesTest {

    private fun carousel(vararg selected: Boolean) =
        PCDCarouselData(filterDataList = selected.mapIndexed { i, s -> PCDFilterData(filterKey = "f$i", isSelected = s) })

    @Test
    fun selectedFilterIsTheFirstSelectedOneOrNone() {
        assertEquals(1, RecentsErrorLogger.indexOfSelectedRow(carousel(false, true, true)))
        assertEquals(-1, RecentsErrorLogger.indexOfSelectedRow(carousel(false, false)))
        assertEquals(-1, RecentsErrorLogger.indexOfSelectedRow(carousel()))
    }

    @Test
    fun rowKeepsAtMostItsLimit() {
        fun limit(count: Int, items: List<String>) = (LimitListMapper(count).apply(items) as Single<*>).blockingGet()
        assertEquals(listOf("a", "b"), limit(2, listOf("a", "b", "c")))
        assertEquals(listOf("a"), limit(5, listOf("a")))
    }
}
