package com.symerex.client.connect.core.media.constants

/**
 * The user and session query parameters of a playback URL (MediaUrlBuilder), each with its key.
 */
enum class MediaPlaybackParams(private val key: String) {
    UID("uid"),
    SESSION_ID("sid"),
    NETWORK_TYPE("network_type"),
    PACKAGE_COUNT("package_count"),
    IN_HOME("in_home"),
    ANT_ID("ant_id"),
    /** The media session type (MAIN, PIP, ...). */
    SST("sst");

    fun getKey(): String = key
}
