package loadables

import app.carousel.CarouselEvent
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.datasources.ContentDataSource
import io.reactivex.rxjava3.core.Completable

/**
 * An aggregator section whose items come from one of the app's own data sources (an "app:" tile
 * query): load() fetches the first page of [request] from [dataSource] into [contentData].
 * [category] keys the section's tile group, [template] is its display template.
 */
class ContentLoadedEvent(
    @JvmField val dataSource: ContentDataSource<Any?>,
    @JvmField val request: Any?
) : CarouselEvent {

    @JvmField
    var category: String? = null

    @JvmField
    var template: String? = null

    @JvmField
    var contentData: List<ContentData> = emptyList()

    /** The PCD carousel key (name + path) the row's carousel is cached under: the [category]. */
    var key: String
        get() = category ?: ""
        set(value) {
            category = value
        }

    /** The row's template, which the PCD row model passes on as the row id ("full_bleed" ...). */
    val contentId: String?
        get() = template

    override fun load(): Completable =
        dataSource.fetch(request)
            .toList()
            .doOnSuccess { contentData = it }
            .ignoreElement()
}
