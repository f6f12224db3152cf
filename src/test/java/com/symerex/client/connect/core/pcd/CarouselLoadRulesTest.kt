/*
 * Checks the RxJava operators behind PCD screens. CarouselsExtractor turns a screen with null
 * carousels into an empty iterable, and NonEmptyItemsFilter keeps only carousel data that has
 * filters. FilterLoadErrorHandler and EmptyOnErrorFunction turn a failure into an empty result,
 * while CarouselErrorHandler passes the same failure on.
 */
package com.symerex.client.connect.core.pcd

import com.symerex.client.rest.data.Screen
import io.reactivex.rxjava3.core.Observable
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** How a PCD screen's carousels and filters are taken apart, and what a failed load becomes. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class CarouselLoadRulesTest {

    @Test
    fun aScreenWithoutCarouselsGivesNoneAndRowsWithoutFiltersAreDropped() {
        // Null carousels give an empty iterable, not an exception.
        assertFalse(CarouselsExtractor.apply(Screen(carousels = null)).iterator().hasNext())
        val rows = Observable.just(
            PCDCarouselData(id = "plain"),
            PCDCarouselData(id = "filtered", filterDataList = listOf(PCDFilterData(filterKey = "genre")))
        ).filter(NonEmptyItemsFilter).map { it.id }.toList().blockingGet()
        assertEquals(listOf("filtered"), rows)
    }

    @Test
    fun aFailedFilterLoadIsEmptyButAFailedCarouselLoadStillFails() {
        val failure = IllegalStateException("down")
        // isEmpty is true only when the source completes with no items, so a failed filter load
        // produces nothing rather than an error.
        assertTrue(FilterLoadErrorHandler.apply(failure).isEmpty.blockingGet())
        assertTrue(EmptyOnErrorFunction.apply(failure).isEmpty.blockingGet())
        // The test observer checks that the very same exception instance arrives as the error.
        CarouselErrorHandler.apply(failure).test().assertError(failure)
    }
}
