/*
 * Fetches ad-timeline JSON for a playback session and parses it into a PlaybackTimeline made of ad
 * breaks and their Ad objects. The request URL always carries a sessid, and the caller's one is
 * added only when absent. Fetch errors are reported through the owner of the shared tracker, which
 * must be set beforehand. That owner's pendingError and lastRefreshTime persist across calls and
 * throttle repeated events. Parsing runs after error handling whether or not the fetch failed.
 */
package com.dalvivel.clientsideadtracking.tracking.util

import android.net.Uri
import com.dalvivel.clientsideadtracking.OkHttpService
import com.dalvivel.clientsideadtracking.tracking.model.Ad
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.log.AppLogger
import com.symerex.client.connect.core.log.event.error.ErrorEvent
import com.symerex.client.connect.core.media.harmonic.HarmonicAdTracker
import com.symerex.client.util.StringUtils
import com.symerex.client.util.TimeUtils
import app.errors2.RequestTag
import app.adtracking.model.TrackingState as AdBreak
import app.adtracking.model.PlaybackTimeline
import org.json.JSONObject

/**
 * Utility to load ad metadata from URL
 */
object AdMetadataLoader {
    // tracker that reports metadata fetch errors
    @JvmField
    var tracker: HarmonicAdTracker.TrackerRef? = null

    /**
     * Suspends while the fetch runs and returns a new timeline on each call.
     */
    suspend fun load(adLoader: OkHttpService, url: String, sessId: String): PlaybackTimeline {
        val parsedUri = Uri.parse(url)
        val builder = parsedUri.buildUpon()
        if (parsedUri.getQueryParameter("sessid") == null) {
            builder.appendQueryParameter("sessid", sessId)
        }
        val urlWithSession = builder.build().toString()
        val (res, error) = adLoader.fetch(urlWithSession)

        // Error reporting happens only when tracker and its owner are both non-null; otherwise
        // nothing is logged.
        error?.let { errorDetail ->
            // emit error event.
            tracker?.owner?.run{
                // event id depends on the media session type
                val eventId = when (mediaSessionType.ordinal) {
                    0 -> 321
                    1 -> 421
                    2 -> 521
                    3 -> 621
                    else -> throw NoWhenBranchMatchedException()
                }
                val err = RequestTag("HMS").apply {
                    sequence = eventId
                }
                // httpStatus is set on the tag here, before buildKey runs below, so the tag
                // already carries it when the key is built.
                val msg = errorDetail.run {
                    if (StringUtils.areAllNotNull(arrayOf(this))) {
                        // set httpStatus if available
                        if (code > 0) err.httpStatus = code
                        "Message-${message}::Url-${this.url}"
                    } else {
                        "NA"
                    }
                }
                val errKey = err.buildKey()
                // The throttle interval is in seconds and is read from client config on every
                // error.
                val lastEventRefreshThrottleTime = AppManager.dependencies.getClientConfig().let {
                    it.getInt("hmm_metadata_failure_event_throttle_sec")
                }
                // An event goes out when the key differs from the last one sent or the interval
                // has passed. For example, with a 60-second throttle and the same key last sent at
                // t=70, a repeat at t=100 is skipped and one at t=130 is sent.
                if (
                    (pendingError != errKey)
                    || ((TimeUtils.currentTimeSeconds() - lastRefreshTime) >= lastEventRefreshThrottleTime)
                ) {
                    // Send one error event per error key within the throttle interval.
                    val errEvent = ErrorEvent(
                        "Harmonic SDK Metadata Fetch Error",
                        msg,
                        "Harmonic SDK Error",
                        errKey,
                        AppLogger.getInstance().contentInfo,
                        serviceName
                    )
                    AppLogger.getInstance().logEvent(errEvent)
                    lastRefreshTime = TimeUtils.currentTimeSeconds()
                    pendingError = errKey
                }
            }
        }
        val timeline = PlaybackTimeline()
        // A null response becomes "", and the JSONObject constructor rejects that with
        // JSONException.
        res.orEmpty().let {
            val jsonRes = JSONObject(it)
            val dataRangeJson = jsonRes.optJSONObject("dataRange")
            val adBreaksJson = jsonRes.optJSONArray("adBreaks")
            // Without "dataRange", the timeline's window keeps its defaults.
            dataRangeJson?.run {
                timeline.window.apply {
                    this.start = optLong("start")
                    this.end = optLong("end")
                }
            }
            adBreaksJson?.run {
                val len = length()
                for (i in 0 until len) {
                    val adBreakJson = optJSONObject(i)
                    // Break fields map onto TrackingState: id goes to manifestUrl, duration to
                    // bufferLength, startTime to position and totalPlannedAds to retryCount.
                    val tState = AdBreak().apply {
                        manifestUrl = adBreakJson.optString("id")
                        bufferLength = adBreakJson.optDouble("duration")
                        position = adBreakJson.optLong("startTime", 0)
                        retryCount = adBreakJson.optInt("totalPlannedAds", 0)
                    }
                    // A break without an "ads" array is still added, with no ads.
                    adBreakJson.optJSONArray("ads")?.let { ads ->
                        val l = ads.length()
                        for (j in 0 until l) {
                            val jRef = ads.optJSONObject(j)
                            val ad = Ad(jRef)
                            tState.adBreaks.add(ad)
                        }
                    }
                    // Breaks keep the order of the JSON array.
                    timeline.ranges.add(tState)
                }
            }
        }
        return timeline
    }
}
