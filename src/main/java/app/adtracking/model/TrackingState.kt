package app.adtracking.model

import com.dalvivel.clientsideadtracking.tracking.model.a_2

/**
 * Every field has a default, so an instance can be created empty.
 */
class TrackingState(
    var manifestUrl: String = "",
    var bufferLength: Double = 0.0,
    val adBreaks: ArrayList<a_2> = arrayListOf(),
    var position: Long = 0,
    var retryCount: Int = 0,
)
