package com.symerex.client.connect.core.pcd

/**
 * What the PCD (server-defined screens) rows may name: their templates, the data flows and app sources a
 * path starts with, and the placeholders a path may hold. The sets list what the app handles: the layouts
 * of RowUtils.getLayoutType, the services and app tags of PCDPathResolver, the filter APIs of
 * PCDFilterLoader.
 */
object PCDConstants {

    /** What a PCD row shows. */
    enum class PCDContentType {
        EMPTY,
        CONTENT,
        FILTER,
        ADVERTISEMENT
    }

    /** Row layouts the app draws. */
    val SUPPORTED_TEMPLATES = setOf(
        "landscape_horizontal_snap", "landscape_horizontal", "landscape_grid", "landscape_brief",
        "logo_grid", "logo_horizontal", "logo_brief", "full_bleed",
        "poster_horizontal", "poster_brief", "poster_grid", "small_landscape_list",
        "card_horizontal", "pip_landscape_horizontal"
    )

    /** Services a row's path may start with ("flow:..."). */
    val SUPPORTED_FLOWS = setOf(
        "searchContent_v5_1", "searchContent_v5_1_Network", "searchContentSharedDetails_v5_2",
        "searchContentSharedDetails_v5_2_facets_channel_id", "getCarouselDetails"
    )

    /** Sources the app builds rows from ("app:source"). */
    val APP_CAROUSEL_IDS = setOf("resume_watching", "recentlyrecorded", "networks", "searchContentSharedDetails_v5_2")

    /** App sources whose rows the app fills itself, from the device's own lists. */
    val APP_PATH_TYPES = setOf("resume_watching", "recentlyrecorded", "networks")

    /** App sources whose rows, when they come without content, take no query id. */
    val QUERY_ID_EXCLUDED_APP_SOURCES = APP_PATH_TYPES

    /** App routes whose "See More" screens take the selected filter names in their title. */
    val FILTERABLE_APP_ROUTES = setOf("movies", "shows")

    /** Placeholders a row's path may hold (filled in before the request). */
    val KNOWN_PLACEHOLDERS = setOf("{LINEUP}")

    /** APIs a dynamic filter may load its entries from. */
    val SUPPORTED_FILTER_APIS = setOf("fetchPersons_v5")
}
