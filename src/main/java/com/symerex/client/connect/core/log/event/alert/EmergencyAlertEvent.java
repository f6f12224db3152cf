/*
 * Defines the "Emergency Alert Shown" event. The constructor registers a lambda instead of a
 * finished object, so a fresh EMERGENCY_ALERT_SHOWN payload with no extra sections is built each
 * time that lambda is invoked.
 */
package com.symerex.client.connect.core.log.event.alert;

import com.symerex.client.connect.core.log.RetaEvent;
import com.symerex.client.connect.core.log.event.EventPayload;
import com.symerex.client.connect.core.log.event.RetaEventEnum;

import kotlinx.serialization.json.JsonObject;

public class EmergencyAlertEvent extends RetaEvent {
    public EmergencyAlertEvent() {
        super("Emergency Alert Shown");
        setRetaPayload(() -> buildPayload());
    }

    private static JsonObject buildPayload() {
        // The builder is tagged with the enum value and goes straight to buildRetaPayload, so the
        // JSON carries only what the builder adds by default.
        return new EventPayload.Builder(RetaEventEnum.EMERGENCY_ALERT_SHOWN)
                .buildRetaPayload();
    }
}
