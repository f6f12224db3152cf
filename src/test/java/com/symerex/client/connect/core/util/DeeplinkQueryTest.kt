/*
 * Checks three list and query rules under Robolectric, so that android.net.Uri parses for real.
 * The first is how DeeplinkParams.parse and QueryFormatter.format leave a watch link's query. The
 * second is where a filter row starts. The third is which media DetailsListUtils.sortMedia keeps.
 * Each test builds its input inline and compares one result.
 */
package com.symerex.client.connect.core.util

import android.app.Application
import android.net.Uri
import app.pcd.tv.FilterRowFactory
import app.tv.details.DetailsListUtils
import com.symerex.client.connect.core.pcd.PCDCarouselData
import com.symerex.client.connect.core.pcd.PCDFilterData
import com.symerex.client.rest.data.MediaData
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** A voice "watch" link's query as the TV deep link handler reads it, and the TV rows' list rules. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class DeeplinkQueryTest {

    @Test
    fun watchLinkParamsAreTidiedAndEmptyOnesDropped() {
        val params = DeeplinkParams()
        // The q value decodes to " the  news ", with outer spaces and a double inner space, and is
        // expected back as "the news". The genre value decodes to a lone space and is expected to
        // vanish. ref_types passes unchanged.
        params.parse(Uri.parse("app://watch?q=%20the%20%20news%20&genre=%20&ref_types=vod"))
        // format works on params.params in place, since the assertion reads that same map.
        QueryFormatter.format(params.params)
        assertEquals(mapOf("q" to "the news", "ref_types" to "vod"), params.params)
    }

    @Test
    fun filterRowStartsOnTheSelectedOptionElseTheFirst() {
        // Builds a row whose filters have keys f0, f1 and so on, with the given selection flags in
        // order.
        fun row(vararg selected: Boolean) =
            PCDCarouselData(filterDataList = selected.mapIndexed { i, s -> PCDFilterData(filterKey = "f$i", isSelected = s) })
        assertEquals(2, FilterRowFactory.defaultSelectedPosition(row(false, false, true)))
        // With nothing selected, the row falls back to index 0.
        assertEquals(0, FilterRowFactory.defaultSelectedPosition(row(false, false)))
    }

    @Test
    fun providerIconsAreOnePerProviderInProviderOrder() {
        fun media(provider: String?, id: String) = MediaData().apply { providerId = provider; media_id = id }
        // Providers b, null, a, b are expected to yield ids 3 then 1. The null provider and the
        // second b are dropped, and a sorts before b.
        val sorted = DetailsListUtils.sortMedia(listOf(media("b", "1"), media(null, "2"), media("a", "3"), media("b", "4")))
        assertEquals(listOf("3", "1"), sorted.map { it.media_id })
    }
}
