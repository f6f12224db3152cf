/*
 * Defines the "App Launched" event. Its registered lambda builds an APP_LAUNCHED payload through
 * EventPayload.Builder, adding the appLaunchInfo section before buildRetaPayload produces the
 * JsonObject.
 */
package com.symerex.client.connect.core.log.event.applifecycle;

import com.symerex.client.connect.core.log.RetaEvent;
import com.symerex.client.connect.core.log.event.EventPayload;
import com.symerex.client.connect.core.log.event.RetaEventEnum;

import kotlinx.serialization.json.JsonObject;

public class AppLaunchEvent extends RetaEvent {
    public AppLaunchEvent() {
        super("App Launched");
        setRetaPayload(() -> buildPayload());
    }

    private static JsonObject buildPayload() {
        // The chain order matters: the tag is set first, then the section, and buildRetaPayload
        // must come last.
        return new EventPayload.Builder(RetaEventEnum.APP_LAUNCHED)
                .appLaunchInfo()
                .buildRetaPayload();
    }
}
