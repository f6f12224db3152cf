package com.symerex.client.connect.core.datasources

import com.symerex.client.connect.core.AppManager

/**
 * Container for query parameters used to query for channels.
 */
class ChannelIdQuery(ids: String, region: String, sortByRegion: Boolean) {

    /**
     * The channel ids to query.
     */
    @JvmField
    val ids: String

    /**
     * Denotes if results should be sorted by region.
     */
    @JvmField
    var sortByRegion: Boolean

    init {
        this.ids = ids
        this.sortByRegion = sortByRegion
    }

    /**
     * The single-argument form passes the profile's dynamic sorted region and sortByRegion false.
     */
    constructor(ids: String) : this(ids, AppManager.dependencies.profileManager.dynamicSortedUserRegion, false)
}
