/*
 * Builds one ad from a JSON object, reading every property once, when the object is constructed.
 * Most keys are read with opt* calls, so a missing key gives a default value instead of an error.
 * Tracking entries turn their event names into Tracking.Event values and collect their signaling
 * URLs. Verification entries are read with get* calls and need all of their fields present.
 */
package com.dalvivel.clientsideadtracking.tracking.model

import app.guide.AppUtils
import icons.AdIcon
import org.json.JSONObject

class Ad(json: JSONObject) {
    val adId: String = json.optString("id")

    /**
     * A missing "duration" gives NaN, because optDouble has no fallback here.
     */
    val duration: Double = json.optDouble("duration")

    val trackingEvents: ArrayList<Tracking> = arrayListOf<Tracking>().apply {
        json.optJSONArray("trackingEvents")?.let { arr ->
            for (idx in 0 until arr.length()) {
                val e = Tracking()
                val obj = arr.optJSONObject(idx)

                // The name is lowercased first, so "firstQuartile" and "FIRSTQUARTILE" both map to
                // FIRST_QUARTILE. A missing or unrecognised name maps to UNKNOWN.
                e.event = when (obj.optString("event").lowercase()) {
                    "start" -> Tracking.Event.START
                    "firstquartile" -> Tracking.Event.FIRST_QUARTILE
                    "midpoint" -> Tracking.Event.MIDPOINT
                    "thirdquartile" -> Tracking.Event.THIRD_QUARTILE
                    "complete" -> Tracking.Event.COMPLETE
                    "impression" -> Tracking.Event.IMPRESSION
                    "clicktracking" -> Tracking.Event.CLICK_TRACKING
                    "clickabstracttype" -> Tracking.Event.CLICK_ABSTRACT_TYPE
                    else -> Tracking.Event.UNKNOWN
                }

                // Only string entries are kept. A missing "signalingUrls" array gives an empty
                // list.
                e.urls = obj.optJSONArray("signalingUrls")?.let { arr ->
                    AppUtils.jsonArrayToList(arr)
                        .filterIsInstance<String>()
                } ?: emptyList()

                e.timestamp = obj.optLong("startTime")
                // The event's position comes from its own "duration" key and defaults to 0.0.
                e.position = obj.optDouble("duration", 0.0)

                add(e)
            }
        }
    }

    val verifications = arrayListOf<AdVerification>().apply {
        json.optJSONArray("adVerifications")?.let { arr ->
            for (idx in 0 until arr.length()) {
                val obj = arr.optJSONObject(idx)
                // Each of these get* calls throws JSONException when its key is absent, and that
                // stops construction of the whole Ad.
                val vendor = obj.getString("vendor")
                val url = obj.getJSONObject("javaScriptResource").getString("uri")
                val params = obj.getString("verificationParameters")
                add(AdVerification(vendor, url, params))
            }
        }
    }

    val icons = arrayListOf<AdIcon>().apply {
        json.optJSONArray("icons")?.let { icons ->
            for (idx in 0 until icons.length()) {
                // Each raw icon object is passed as it stands to AdIcon.
                add(AdIcon(icons.optJSONObject(idx)))
            }
        }
    }

    /**
     * Timeline position of the start of the ad.
     */
    val startTime = json.optLong("startTime")

}
