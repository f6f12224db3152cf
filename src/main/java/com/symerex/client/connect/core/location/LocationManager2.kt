package com.symerex.client.connect.core.location

import app.events.dispatch.ObservableField
import rx.Completable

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

    /**
     * Asks the DMA service for the DMA of the device's own location (no zip given, as
     * UserProfile asks; DmaProvider.updateDma on the io scheduler): [currentLocation] and
     * [locationPublisher] follow its answer. DmaTask, its only user, runs it at start-up; a failed
     * request ends the returned Completable with its error.
     */
    fun syncDmaTiles(): Completable = dmaProvider.updateDma(null)
}
