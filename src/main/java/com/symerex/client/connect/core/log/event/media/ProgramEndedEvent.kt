/*
 * Builds a "Program Ended" event whose payload joins program buffering info, media content info,
 * the given media stats and hmmDaiSessionId, plus a query id when one is supplied. The builder is
 * assembled in init, and the lambda handed to setRetaPayload only calls buildRetaPayload on it.
 */
package com.symerex.client.connect.core.log.event.media

import com.symerex.client.connect.core.log.RetaEvent
import com.symerex.client.connect.core.log.event.EventPayload
import com.symerex.client.connect.core.log.event.RetaEventEnum
import com.symerex.client.connect.core.log.event.payload.MediaStats
import com.symerex.client.util.StringUtils

/**
 * Logged when a program ends, with its buffering info, content info and media stats.
 */
class ProgramEndedEvent(mediaStats:MediaStats,
                        hmmDaiSessionId: String,
                        pcdQueryID: String?) : RetaEvent("Program Ended") {

    init {
        val builder = EventPayload.Builder(RetaEventEnum.PROGRAM_ENDED)
            .programBufferingInfo()
            .mediaContentInfo()
            .put(mediaStats)
            .put("hmm_dai_playback_session_id", hmmDaiSessionId)
        // A null or empty query id adds no query_id key, so "" leaves the payload without it, and
        // the !! below relies on this check having ruled out null.
        if(StringUtils.isNotNullOrEmpty(pcdQueryID))
            builder.put("query_id", pcdQueryID!!)
        // Each call of this lambda builds from the one builder created in init, with the values
        // captured at construction.
        setRetaPayload {
            builder.buildRetaPayload()
        }
    }
}
