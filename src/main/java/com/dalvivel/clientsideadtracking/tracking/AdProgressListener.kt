package com.dalvivel.clientsideadtracking.tracking

import app.adtracking.model.TrackingState
import com.dalvivel.clientsideadtracking.tracking.model.Ad
import com.dalvivel.clientsideadtracking.tracking.model.Tracking

/**
 * Told by the ad metadata tracker when playback reaches a tracking event of an ad: the ad break,
 * the ad (either may be unknown) and the event.
 */
interface AdProgressListener {
    fun onAdProgress(adBreak: TrackingState?, ad: Ad?, tracking: Tracking)
}
