package featured

import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.pcd.PCDCarouselData
import io.reactivex.rxjava3.functions.BiConsumer
import io.reactivex.rxjava3.functions.Consumer

/**
 * Takes the reloaded items of a PCD carousel: they become the carousel's content, and the carousel
 * goes to [callback] with its row [position] (e.g. PcdTvFragment.refreshCarousel).
 */
class FeaturedRowObserver(
    private val carousel: PCDCarouselData,
    private val callback: BiConsumer<Any, Any>,
    private val position: Int
) : Consumer<List<ContentData>> {

    override fun accept(items: List<ContentData>) {
        carousel.contentDataList = items
        callback.accept(carousel, position)
    }
}
