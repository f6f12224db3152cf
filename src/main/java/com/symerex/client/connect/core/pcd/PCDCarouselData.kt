package com.symerex.client.connect.core.pcd

import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.rest.data.Advertisement

/**
 * Every property has a default, so a row can be built from partial data. contentDataList,
 * isNetworkChildPage and cacheMaxAge are mutable but still count in equals and hashCode, so
 * changing one alters how the row compares with others.
 */
data class PCDCarouselData(
    val contentType: PCDConstants.PCDContentType = PCDConstants.PCDContentType.EMPTY,
    val id: String = "",
    val template: String = "",
    val title: String = "",
    val path: String = "",
    var contentDataList: List<ContentData> = emptyList(),
    val filterDataList: List<PCDFilterData> = emptyList(),
    val adDataList: List<Advertisement> = emptyList(),
    val seeMore: Boolean = false,
    val showTitle: Boolean = false,
    var isNetworkChildPage: Boolean = false,
    val preferredNetwork: String = "",
    val refreshIfRecentsChange: Boolean = false,
    val refreshIfRecordingsChange: Boolean = false,
    val removeOtherFilter: Boolean = false,
    val isLiveNowRow: Boolean = false,
    var cacheMaxAge: Int = -1,
    val adRefreshRate: Int = -1,
    val hideFilterTitleInSeeMore: Boolean = false,
    val defaultRecordingGenre: String = "",
    /** The carousel's cards always show their info (CardPresenterConfig.highlight). */
    val highlight: Boolean = false,
    /** The row opens expanded on the TV home (PcdTvFragment keeps the expanded rows' places). */
    val expanded: Boolean = false,
) {

    /**
     * Lists each property by hand in declaration order, so a property added to the constructor
     * must also be added here to appear in logs.
     */
    override fun toString(): String {
        return "PCDCarouselData(contentType=$contentType, id=$id, template=$template, title=$title, path=$path," +
            " contentDataList=$contentDataList, filterDataList=$filterDataList, adDataList=$adDataList, seeMore=$seeMore," +
            " showTitle=$showTitle, isNetworkChildPage=$isNetworkChildPage, preferredNetwork=$preferredNetwork," +
            " refreshIfRecentsChange=$refreshIfRecentsChange, refreshIfRecordingsChange=$refreshIfRecordingsChange," +
            " removeOtherFilter=$removeOtherFilter, isLiveNowRow=$isLiveNowRow, cacheMaxAge=$cacheMaxAge, adRefreshRate=$adRefreshRate," +
                    " hideFilterTitleInSeeMore=$hideFilterTitleInSeeMore, defaultRecordingGenre=$defaultRecordingGenre)"
    }

    /** [highlight], under the name the TV home reads it by (a highlighted row's cards always show their info). */
    val isHighlighted: Boolean
        get() = highlight

    /** [expanded], under the name the TV home reads it by. */
    val isExpanded: Boolean
        get() = expanded
}
