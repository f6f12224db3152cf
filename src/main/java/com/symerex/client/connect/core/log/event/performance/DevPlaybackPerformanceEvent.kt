/*
 * Builds the event named "Dev Playback Performance". The constructor hands setRetaPayload a block
 * that reads AppLogger's app version and build, then adds the task info and playback info, in that
 * order, to a DEV_PLAYBACK_PERFORMANCE payload.
 */
package com.symerex.client.connect.core.log.event.performance

import com.symerex.client.connect.core.log.AppLogger
import com.symerex.client.connect.core.log.RetaEvent
import com.symerex.client.connect.core.log.event.DevEventPayload
import com.symerex.client.connect.core.log.event.RetaEventEnum

class DevPlaybackPerformanceEvent : RetaEvent {

    constructor(
        devTaskInfo: DevTaskInfo,
        devPlaybackInfo: DevPlaybackPerformanceInfo
    ) : super("Dev Playback Performance") {
        setRetaPayload {
            DevEventPayload
                .Builder(RetaEventEnum.DEV_PLAYBACK_PERFORMANCE)
                .put(AppLogger.appInfo().appVersion)
                .put(AppLogger.appInfo().appBuild)
                .put(devTaskInfo)
                .put(devPlaybackInfo)
                .buildRetaPayload()
        }
    }
}
