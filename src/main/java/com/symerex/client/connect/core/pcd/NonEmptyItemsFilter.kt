/*
 * Passes only carousel data whose filterDataList holds at least one entry.
 */
package com.symerex.client.connect.core.pcd

import io.reactivex.rxjava3.functions.Predicate

internal object NonEmptyItemsFilter : Predicate<PCDCarouselData> {
    @Throws(Throwable::class)
    override fun test(pcdScreenData: PCDCarouselData): Boolean {
        return pcdScreenData.filterDataList.isNotEmpty()
    }
}
