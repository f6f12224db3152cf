/*
 * Holds one screen's configuration as Gson reads it from JSON through the SerializedName keys,
 * including a list of PCDFilter entries that describe the screen's filters. Both classes compare,
 * hash and print using every serialized field, so two instances parsed from identical JSON are
 * equal and hash alike.
 */
package com.symerex.client.connect.core.pcd

import com.google.gson.annotations.SerializedName

/**
 * The class has a no-argument constructor, so Gson constructs it and the initializers below stay
 * in effect for any key missing from the JSON.
 */
class PCDScreenConfig {

    @SerializedName("screen_title")
    val screenTitle: String = ""

    /**
     * Each entry is a string-to-string map, and the list equality below compares the maps entry by
     * entry and in order.
     */
    @SerializedName("mandatory_filters")
    val mandatoryFilters: List<Map<String, String>> = emptyList()

    @SerializedName("filter")
    val filters: List<PCDFilter> = emptyList()

    @SerializedName("include_ad_details")
    val includeAdDetails: Boolean = false

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is PCDScreenConfig) return false

        if (screenTitle != other.screenTitle) return false
        if (mandatoryFilters != other.mandatoryFilters) return false
        if (filters != other.filters) return false
        if (includeAdDetails != other.includeAdDetails) return false

        return true
    }

    override fun hashCode(): Int {
        // Standard 31-multiplier fold: the running result is multiplied by 31 before each field's
        // hash is added, and a boolean counts as 1 or 0.
        var result = screenTitle.hashCode()
        result = 31 * result + mandatoryFilters.hashCode()
        result = 31 * result + filters.hashCode()
        result = 31 * result + if (includeAdDetails) 1 else 0
        return result
    }

    override fun toString(): String {
        // These labels are for logging only and are not the JSON keys, so this output cannot be
        // parsed back into a config.
        return "PCDScreenConfig(screeTitle=$screenTitle, mandatoryFilters=$mandatoryFilters, filters=$filters, " +
                "includeAdDetails=$includeAdDetails)"
    }

    /**
     * One filter entry of the screen. Like the outer class, it relies on its no-argument
     * constructor to keep the defaults below.
     */
    class PCDFilter {

        @SerializedName("filter_id")
        val filterId: String = ""

        @SerializedName("filter_type")
        val filterType: String = ""

        @SerializedName("data_source")
        val dataSource: String = ""

        @SerializedName("remove_other_filters")
        val removeOtherFilters: Boolean = false

        @SerializedName("entity")
        val entity: String = ""

        @SerializedName("show_select_all")
        val showSelectAll: Boolean = false // Whether the select all option should be given in the filter.

        @SerializedName("all_filter_label")
        val allFilterLabel: String = "" // select all option label.

        /** [removeOtherFilters] under the name the filter loaders read it by (not serialized). */
        val isRemoveOtherFilters: Boolean
            get() = removeOtherFilters

        /** [showSelectAll] under the name the filter loaders read it by (not serialized). */
        val isShowSelectAll: Boolean
            get() = showSelectAll

        /**
         * Compares all seven fields, the same set that hashCode folds in, so equal filters always
         * hash alike.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is PCDFilter) return false

            if (filterId != other.filterId) return false
            if (filterType != other.filterType) return false
            if (dataSource != other.dataSource) return false
            if (removeOtherFilters != other.removeOtherFilters) return false
            if (entity != other.entity) return false
            if (showSelectAll != other.showSelectAll) return false
            if (allFilterLabel != other.allFilterLabel) return false

            return true
        }

        override fun hashCode(): Int {
            var result = filterId.hashCode()
            result = 31 * result + filterType.hashCode()
            result = 31 * result + dataSource.hashCode()
            result = 31 * result + if (removeOtherFilters) 1 else 0
            result = 31 * result + entity.hashCode()
            result = 31 * result + if (showSelectAll) 1 else 0
            result = 31 * result + allFilterLabel.hashCode()
            return result
        }

        /**
         * Labels such as source and filterEntity differ from both the property names and the JSON
         * keys, so search for these labels when reading logs.
         */
        override fun toString(): String {
            return "PCDFilter(filterId=$filterId, filterType=$filterType, source=$dataSource, " +
                    "removeOtherFilters=$removeOtherFilters, filterEntity=$entity, showSelectAll=$showSelectAll, " +
                    "selectAllLabelKey=$allFilterLabel)"
        }
    }

    /** The dictionary key of the screen's title ("screen_title"). */
    fun getTitleKey(): String = screenTitle
}
