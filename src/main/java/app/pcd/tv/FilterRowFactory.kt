package app.pcd.tv

import com.symerex.client.connect.core.pcd.PCDCarouselData

/** What the filter rows of the TV home start from. */
class FilterRowFactory {

    companion object {
        /** The option a filter row shows as chosen at first: the selected one, else the first. */
        @JvmStatic
        fun defaultSelectedPosition(module: PCDCarouselData): Int {
            val selected = RecentsErrorLogger.indexOfSelectedRow(module)
            return if (selected >= 0) selected else 0
        }
    }
}
