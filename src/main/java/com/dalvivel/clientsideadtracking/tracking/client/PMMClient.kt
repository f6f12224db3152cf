/*
 * Keeps the latest ad break and ad reported by the tracker, along with the main-thread scope, HTTP
 * service and context that PMMProgressListener uses to fire beacons. Constructing it registers
 * that listener on the tracker.
 */
package com.dalvivel.clientsideadtracking.tracking.client

import app.adtracking.model.TrackingState
import android.content.Context
import com.dalvivel.clientsideadtracking.OkHttpService
import com.dalvivel.clientsideadtracking.tracking.AdMetadataTracker
import com.dalvivel.clientsideadtracking.tracking.model.Ad
import com.symerex.client.connect.core.media.harmonic.HarmonicAdTracker
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers

internal class PMMClient(
    tracker: AdMetadataTracker,
    val okHttpService: OkHttpService,
    val context: Context,
) {
    val scope = CoroutineScope(Dispatchers.Main)
    val logTag = "PMMClient"

    var currentAdBreak: TrackingState? = null
    var currentAd: Ad? = null

    /**
     * Optional; while null, beacons still go out but no analytics event or error callback is made.
     */
    var adTracker: HarmonicAdTracker.BeaconListener? = null

    init {
        tracker.progressListeners.addIfAbsent(PMMProgressListener(this))
    }
}
