package app.pcd.tv

import io.reactivex.rxjava3.functions.Consumer
import com.symerex.client.connect.core.log.AppLogger
import com.symerex.client.connect.core.pcd.PCDCarouselData

// A Consumer that logs any errors detected while checking recents for changes
object RecentsErrorLogger : Consumer<Throwable> {
    // returns the index of the first selected filter, or -1 if none is selected
    @JvmStatic
    fun indexOfSelectedRow(pcdCarousel: PCDCarouselData): Int  {
        // firstOrNull gives null when no filter is selected, and indexOf(null) then yields -1 for
        // a list without null entries.
        val selected = pcdCarousel.filterDataList.firstOrNull { it.isSelected }
        return pcdCarousel.filterDataList.indexOf(selected)
    }

    override fun accept(error: Throwable) {
        // The throwable itself is not included in the log.
        AppLogger.getInstance().error("PCDCarouselRefresher", "Error while detecting change to Recents")
    }
}
