/*
 * Reloads every carousel in carouselIndexes, each at its stored row index, through
 * CarouselTaskHolder.loadCarousel whenever it receives true; false does nothing.
 */
package app.pcd.tv

import io.reactivex.rxjava3.functions.Consumer
import app.browse.CallbackDispatcher as CarouselCallbackDispatcher
import app.carousel.CarouselTaskHolder
import com.symerex.client.connect.core.log.AppLogger
import com.symerex.client.connect.core.pcd.PCDCarouselData

// A Consumer that refreshes the carousels if a change is detected in recents
class RecentsChangeRefresher<T : Any>(
    private val carouselIndexes: HashMap<PCDCarouselData, Int>,
    private val taskHolder: CarouselTaskHolder,
    private val dispatcher: CarouselCallbackDispatcher
) : Consumer<T> {

    override fun accept(recentsChanged: T) {
        // Any value that is not a Boolean makes this cast throw ClassCastException.
        val changeDetected = recentsChanged as Boolean

        if (changeDetected) {
            AppLogger.getInstance().info("PCDCarouselRefresher", "Recents have changed. Update!")
            // HashMap iteration order is unspecified, so the carousels reload in no fixed row
            // order.
            for ((carousel, index) in carouselIndexes) {
                AppLogger.getInstance().info("PCDCarouselRefresher", "Refreshing Carousel : {}", carousel.title)
                CarouselTaskHolder.loadCarousel(
                    taskHolder,
                    carousel,
                    index,
                    dispatcher
                )
            }
        }
    }
}
