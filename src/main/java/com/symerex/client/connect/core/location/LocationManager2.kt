package com.symerex.client.connect.core.location

import app.events.dispatch.ObservableField

/**
 * The user's location as the DMA service last reported it: the DMA (market region) name and the
 * zip code that [DmaProvider] keeps. Both are null until a DMA request has answered.
 */
class LocationManager2 internal constructor(private val dmaProvider: DmaProvider) {

    /** The DMA name and zip code of one DMA answer. */
    class Location(val dma: String?, val zipCode: String?)

    /** Read fresh on each call, so it follows the provider's latest answer. */
    val currentLocation: Location
        get() = Location(dmaProvider.name, dmaProvider.zipCode)

    /** The DMA name of [currentLocation]; null until the DMA service has answered. */
    fun getCurrentDma(): String? = currentLocation.dma

    /** Tells of each new zip code the DMA service answers (PlaybackViewModel refreshes the guide's DMA switch on it). */
    val locationPublisher: ObservableField<String>
        get() = dmaProvider.zipCodes
}
