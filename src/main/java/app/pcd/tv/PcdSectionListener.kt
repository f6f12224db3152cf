/*
 * Callbacks for a PCD carousel section: a refresh request, and the choice of a filter option for
 * that section.
 */
package app.pcd.tv

import com.symerex.client.connect.core.pcd.PCDCarouselData
import com.symerex.client.connect.core.pcd.PCDFilterData

interface PcdSectionListener {
    fun onSectionRefresh(section: PCDCarouselData)
    fun onFilterSelected(section: PCDCarouselData, option: PCDFilterData)
}
