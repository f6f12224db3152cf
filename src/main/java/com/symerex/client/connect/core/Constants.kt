package com.symerex.client.connect.core

/**
 * Values the app sends to the backend and the kinds of request and build it tells apart.
 */
object Constants {

    /** Recents category of TV shows. */
    const val TV = "tv"

    /** Recents category of music. */
    const val MUSIC = "music"

    /** The profile id of a recents query for the signed-in profile. */
    const val PROFILE_ID = "current"

    /** The name a device registers with. */
    const val DEVICE_NAME = "Android"

    /** The source a device registers from. */
    const val SOURCE = DEVICE_NAME

    /** What an aggregator request asks for. */
    enum class AggregatorRequestType {
        FEATURED,
        TILE_BY_ID,
        TILE_BY_NAME,
        TILE_LIST
    }

    /** The app's build variants, with the names reported for them. */
    enum class BuildVariant(private val variantName: String) {
        PLAY_STORE("playstore"),
        OEM("oem"),
        FIRE_TV("firetv"),
        CHAMELEON("chameleon");

        fun getVariantName(): String = variantName
    }
}
