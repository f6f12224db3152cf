/*
 * Builds the "Favorite Channel" log event, whose FAVORITE_CHANNEL payload carries the channel id
 * and the favorite status, with the Boolean turned into the string "true" or "false".
 */
package com.symerex.client.connect.core.log.event.favorite

import com.symerex.client.connect.core.log.RetaEvent
import com.symerex.client.connect.core.log.event.EventPayload
import com.symerex.client.connect.core.log.event.RetaEventEnum

class FavoriteChannelEvent(channelId: String, favoriteStatus: Boolean) : RetaEvent("Favorite Channel") {
    init {
        setRetaPayload {
            EventPayload.Builder(RetaEventEnum.FAVORITE_CHANNEL)
                    .put("channel_id", channelId)
                    .put("favorite_status", favoriteStatus.toString())
                    .buildRetaPayload()
        }
    }
}
