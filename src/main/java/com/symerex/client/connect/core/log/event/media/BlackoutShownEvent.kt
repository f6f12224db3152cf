/*
 * Creates a "Blackout Shown" event and passes setRetaPayload a lambda that builds the
 * BLACKOUT_SHOWN payload from media stats, media content info and blackout info.
 */
package com.symerex.client.connect.core.log.event.media

import com.symerex.client.connect.core.log.RetaEvent
import com.symerex.client.connect.core.log.event.EventPayload
import com.symerex.client.connect.core.log.event.RetaEventEnum

/**
 * Created for Black Out event logging.
 */
class BlackoutShownEvent : RetaEvent("Blackout Shown") {

    init {
        // The builder chain runs inside the lambda, so these sections are gathered only when
        // setRetaPayload invokes it.
        setRetaPayload {
            EventPayload.Builder(RetaEventEnum.BLACKOUT_SHOWN)
                .mediaStats()
                .mediaContentInfo()
                .blackOutInfo()
                .buildRetaPayload()
        }
    }

}
