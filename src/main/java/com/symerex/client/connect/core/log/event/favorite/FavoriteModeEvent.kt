/*
 * Builds the "Favorite Mode" log event; its FAVORITE_MODE payload holds one key, favorite_mode,
 * set to "true" or "false" from the Boolean passed in.
 */
package com.symerex.client.connect.core.log.event.favorite

import com.symerex.client.connect.core.log.RetaEvent
import com.symerex.client.connect.core.log.event.EventPayload
import com.symerex.client.connect.core.log.event.RetaEventEnum

class FavoriteModeEvent(isEnable: Boolean) : RetaEvent("Favorite Mode") {
    init {
        setRetaPayload {
            EventPayload.Builder(RetaEventEnum.FAVORITE_MODE)
                    .put("favorite_mode", isEnable.toString())
                    .buildRetaPayload()
        }
    }
}
