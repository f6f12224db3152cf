/*
 * Records a subtitle or audio track selection as an event whose payload carries only the media
 * info added by the builder's mediaInfo step.
 */
package com.symerex.client.connect.core.log.event.media

import com.symerex.client.connect.core.log.RetaEvent
import com.symerex.client.connect.core.log.event.EventPayload
import com.symerex.client.connect.core.log.event.RetaEventEnum

/**
 * Created when user change audio or subtitle on the player
 */
class SubtitleAudioTrackEvent : RetaEvent("Subtitle Or Audio Track Selected") {

    init {
        setRetaPayload {
            // Only mediaInfo is added, so no content info or stats sections appear in this
            // payload.
            EventPayload.Builder(RetaEventEnum.SUBTITLE_OR_AUDIO_TRACK_SELECTED)
                .mediaInfo()
                .buildRetaPayload()
        }
    }
}
