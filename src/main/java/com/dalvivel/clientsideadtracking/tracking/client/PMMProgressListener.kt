/*
 * Handles each ad progress callback by recording the current break and ad on the shared PMMClient,
 * then sending every tracking URL off the main thread for the first six event kinds. Successful
 * URLs are reported as one analytics event through the client's beacon listener, failures go to
 * its error callback, and a log broadcast goes out at once.
 */
package com.dalvivel.clientsideadtracking.tracking.client

import app.adtracking.model.ErrorDetail
import app.adtracking.model.TrackingState
import android.content.Intent
import android.util.Log
import com.dalvivel.clientsideadtracking.tracking.AdProgressListener
import com.dalvivel.clientsideadtracking.tracking.model.Ad
import com.dalvivel.clientsideadtracking.tracking.model.Tracking
import com.symerex.client.connect.core.log.AppLogger
import com.symerex.client.connect.core.log.event.hmm.HmmDaiAdInfo
import com.symerex.client.connect.core.log.event.hmm.HmmDaiAdsEvent
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONArray
import java.net.HttpURLConnection

internal class PMMProgressListener(private val pmmClient: PMMClient): AdProgressListener {
    override fun onAdProgress(adBreak: TrackingState?, ad: Ad?, tracking: Tracking) {
        // Stored before the skip check, so even skipped or unhandled events replace the client's
        // current values.
        pmmClient.currentAdBreak = adBreak
        pmmClient.currentAd = ad

        Log.d(pmmClient.logTag, "onAdProgress: " +
                "currentAd=${ad?.adId}, " +
                "event=${tracking.event}, " +
                "url=${tracking.urls}, " +
                "fired=${tracking.fired}")

        // Skip if no ad or no URLs
        if (ad == null || tracking.urls.isEmpty()) {
            Log.d(pmmClient.logTag, "onAdProgress: skipping beacon - currentAd=${ad?.adId}, " +
                    "urlEmpty=${tracking.urls.isEmpty()}, " +
                    "fired=${tracking.fired}")
            return
        }

        // Only the first six tracking events send beacons
        when (tracking.event.ordinal) {
            // Matches by enum position, so reordering the event enum changes which events fire
            // beacons; any later constant falls to the no-op branch.
            0, 1, 2, 3, 4, 5 -> {
                // Launching returns at once, so onAdProgress does not wait for the beacons, and
                // the broadcast below runs before any of them is sent.
                pmmClient.scope.launch {
                    Log.d(pmmClient.logTag, "sendBeacon: sending ${tracking.urls.size} beacons for ${tracking.event.name}")

                    // Blocking sends run on the IO dispatcher; both lists are local to this one
                    // event, so concurrent events never share them.
                    withContext(Dispatchers.IO) {
                        val successfulUrls = mutableListOf<String>()
                        val errors = mutableListOf<ErrorDetail>()
                        for (url in tracking.urls) {
                            try {
                                Log.d(pmmClient.logTag, "sendBeacon: sending beacon to $url")

                                val result = pmmClient.okHttpService.send(url)
                                val responseError = result.second

                                // A null error, or one whose code is HTTP 200, counts as success.
                                // For example, three URLs where one returns a 404 error and two
                                // return no error give two successes and one error.
                                if (responseError != null && responseError.code != HttpURLConnection.HTTP_OK) {
                                    Log.e(pmmClient.logTag, "Failed to send beacon for ${tracking.event.name}: $url, error: $responseError")
                                    errors.add(responseError)
                                } else {
                                    successfulUrls.add(url)
                                }
                            } catch (e: Exception) {
                                // A thrown exception puts the URL in neither list, so it is only
                                // logged and never reaches onBeaconErrors.
                                Log.e(pmmClient.logTag, "Failed to send beacon for ${tracking.event.name}: $url", e)
                            }
                        }

                        // Log successful URLs to analytics
                        if (successfulUrls.isNotEmpty()) {
                            // ad is non-null here because of the early return; adBreak comes from
                            // this call, not from the client.
                            pmmClient.adTracker?.let { callback ->
                                val tracker = callback.tracker
                                AppLogger.instance().debug(
                                    tracker.logTag,
                                    "onBeaconFired - AdBreakId=${adBreak?.manifestUrl} AdId=${ad.adId} TrackingEvent=${tracking.event}"
                                )
                                // Without an ad break, only the debug line above is written and no
                                // HmmDaiAdsEvent is built.
                                if (adBreak != null) {
                                    val verifications = JSONArray()
                                    successfulUrls.forEach {
                                        verifications.put(it)
                                    }
                                    val eventInfo = HmmDaiAdInfo(
                                        tracking.event.name,
                                        adBreak.bufferLength.toLong(),
                                        ad.duration.toLong(),
                                        tracking.position.toLong(),
                                        adBreak.position,
                                        ad.startTime,
                                        tracking.timestamp,
                                        adBreak.retryCount,
                                        adBreak.adBreaks.size,
                                        adBreak.manifestUrl,
                                        ad.adId,
                                        tracker.sessionId,
                                        verifications.toString(),
                                        tracker.mediaSessionType.toString()
                                    )
                                    // One analytics event is logged per tracking event, covering
                                    // all of its successful URLs and tagged with the tracker's
                                    // service name.
                                    AppLogger.instance().log(HmmDaiAdsEvent(eventInfo, tracker.serviceName))
                                }
                            }
                        }

                        // Log errors
                        if (errors.isNotEmpty()) {
                            // Failed responses are handed over together once every URL has been
                            // tried.
                            pmmClient.adTracker?.let { callback ->
                                callback.onBeaconErrors(tracking, errors)
                            }
                        }
                    }
                }
                // Sent on the calling thread for every handled event, whatever the beacon results;
                // a missing break or ad prints as an empty string.
                pmmClient.context.sendBroadcast(
                    Intent("dalvivel.csat.log")
                        .putExtra("message", "[PMM] ${pmmClient.currentAdBreak?.manifestUrl ?: ""} > ${pmmClient.currentAd?.adId ?: ""} > ${tracking.event.name}")
                )
            }

            else -> {
                // no-op
            }
        }
    }
}
