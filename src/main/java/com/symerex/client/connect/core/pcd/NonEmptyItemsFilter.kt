package com.symerex.client.connect.core.pcd

import D9.p_2

internal object NonEmptyItemsFilter : p_2<PCDCarouselData> {
    @Throws(Throwable::class)
    override fun test(pcdScreenData: PCDCarouselData): Boolean {
        // Only carousel data with at least one filter entry passes; an empty filterDataList is
        // rejected.
        return pcdScreenData.filterDataList.isNotEmpty()
    }
}
