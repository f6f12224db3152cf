package loadables

import android.app.Application
import com.symerex.client.connect.core.aggregator.rest.AggregatorTileListResponse
import com.symerex.client.connect.core.aggregator.rest.Tile
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.datasources.ContentDataMapper
import com.symerex.client.connect.core.datasources.ContentDataSource
import io.reactivex.rxjava3.core.Observable
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The two kinds of aggregator section: items sent with the tile group, and an app data source. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SectionLoadablesTest {

    private fun tile(refId: String, refType: String) = Tile().apply {
        ref_id = refId
        ref_type = refType
        name = "Tile $refId"
    }

    @Test
    fun tileGroupItemsAreMappedInOrder() {
        val tiles = AggregatorTileListResponse.Tiles()
        tiles.tile_items = listOf(tile("a", "vod"), tile("b", "series"))

        val loadable = AggregatorLoadable(tiles)
        loadable.load().blockingAwait()

        assertEquals(listOf("a", "b"), loadable.contentDataList.map { it.id })
        assertEquals(listOf(ContentData.Type.VOD, ContentData.Type.SERIES), loadable.contentDataList.map { it.type })
    }

    @Test
    fun anAppSourceLoadsTheFirstPageOfItsRequest() {
        val source = object : ContentDataSource<String>(ContentDataSource.Type.VOD, String::class.java) {
            override fun load(request: String): Observable<ContentData> =
                Observable.fromIterable(listOf(tile("$request-1", "vod"), tile("$request-2", "vod")).map { ContentDataMapper.fromTile(it) })
        }
        // A source that paged before starts over: the section always shows the first page.
        source.pageIndex = 3
        source.offset = 40

        @Suppress("UNCHECKED_CAST")
        val event = ContentLoadedEvent(source as ContentDataSource<Any?>, "news")
        event.load().blockingAwait()

        assertEquals(listOf("news-1", "news-2"), event.contentData.map { it.id })
        assertEquals(1, source.pageIndex)
        assertEquals(2, source.offset)
    }
}
