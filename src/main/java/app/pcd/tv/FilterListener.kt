package app.pcd.tv

import com.symerex.client.connect.core.pcd.PCDCarouselData
import com.symerex.client.connect.core.pcd.PCDFilterData

/** What a carousel's filter row tells its screen (PcdTvFragment) when an option is picked. */
interface FilterListener {

    /** [filterData] was selected in the filter row of [module]: load the module with it. */
    fun applyFilter(module: PCDCarouselData, filterData: PCDFilterData)

    /** The filters of [module] were reset (e.g. "select all"): load the module again. */
    fun onRefresh(module: PCDCarouselData)
}
