/*
 * Mutable per-stream record of manifest URL, buffer length, ad breaks, position and retry count,
 * defaulting to empty or zero.
 */
package app.adtracking.model

import com.dalvivel.clientsideadtracking.tracking.model.Ad

class TrackingState(
    var manifestUrl: String = "",
    var bufferLength: Double = 0.0,
    val adBreaks: ArrayList<Ad> = arrayListOf(),
    var position: Long = 0,
    var retryCount: Int = 0,
)
