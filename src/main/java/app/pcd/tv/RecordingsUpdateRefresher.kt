package app.pcd.tv

import io.reactivex.rxjava3.functions.Consumer
import app.browse.CallbackDispatcher
import app.carousel.CarouselTaskHolder
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.log.AppLogger
import com.symerex.client.connect.core.pcd.PCDCarouselData

// A Consumer that refreshes the carousels when Recordings are updated
class RecordingsUpdateRefresher<T : Any>(
    private val carouselIndexes: HashMap<PCDCarouselData, Int>, // a map of carousel data to its row index in PCD ui
    private val taskHolder: CarouselTaskHolder,
    private val dispatcher: CallbackDispatcher
) : Consumer<T> {

    override fun accept(action: T) {

        // The cast result is unused; it only throws ClassCastException for a non-ContentData
        // action, before any carousel reloads.
        action as ContentData
        AppLogger.getInstance().info("PCDCarouselRefresher", "Recordings have updated. Refresh UI...")
        // There is no change check here: every update reloads all mapped carousels.
        for ((carousel, index) in carouselIndexes) {
            AppLogger.getInstance().info("PCDCarouselRefresher", "Refreshing Carousel: ${carousel.title}")
            CarouselTaskHolder.loadCarousel(
                taskHolder,
                carousel,
                index,
                dispatcher
            )
        }
    }
}
