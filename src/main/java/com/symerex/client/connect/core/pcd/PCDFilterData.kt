/*
 * Holds one selectable filter value with its key, label and images; filterKey and isSelected are
 * var, so a filter can be re-keyed or toggled after creation.
 */
package com.symerex.client.connect.core.pcd

import com.symerex.client.rest.data.ImageData

/**
 * Class for holding PCD Filter Info
 */
data class PCDFilterData(
    var filterKey: String = "",
    val filterValue: String = "",
    val displayName: String = "",
    val images: List<ImageData> = emptyList(),
    var isSelected: Boolean = false
) {

    override fun toString(): String {
        return "PCDFilterData(filterKey=$filterKey, filterValue=$filterValue, " +
                "displayName=$displayName, images=$images, isSelected=$isSelected)"
    }
}
