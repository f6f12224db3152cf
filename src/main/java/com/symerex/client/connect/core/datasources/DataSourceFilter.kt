/*
 * Trims the item list of the featured full-bleed row and passes any other row's list through
 * untouched.
 */
package com.symerex.client.connect.core.datasources

import com.symerex.client.connect.core.AppManager
import com.symerex.client.util.StringUtils

/**
 * Filters for ContentDataSource types.
 */
object DataSourceFilter {

    fun filterForFullBleed(rowId: String?, dataList: List<ContentData>): List<ContentData> {
        // Only the exact id "full_bleed" is filtered. Kept items need a ref type, must not be
        // channels or clips, must be available, and are capped at the configured row size.
        return if (rowId == "full_bleed") {
            dataList
                    .asSequence()
                    .filter { StringUtils.isNotEmpty(it.refType) }
                    .filter { it.type != ContentData.Type.CHANNEL }
                    .filter { ContentUtils.isAvailable(it) }
                    .filter { !it.isClip }
                    .take(AppManager.dependencies.clientConfig.getInt("max_items_in_featured_row"))
                    .toList()
        } else {
            dataList
        }
    }
}
