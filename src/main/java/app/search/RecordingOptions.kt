package app.search

import com.symerex.client.connect.core.recording.SeriesQueryParams
import com.symerex.client.rest.MobiRestConnector

open class RecordingOptions : SeriesQueryParams() {
    var label: String? = null

    /**
     * Defaults to the connector's standard cache time. Null is permitted.
     */
    var cacheTime: String? = MobiRestConnector.CACHE_TIME_DEFAULT
    var enabled: Boolean = true
}
