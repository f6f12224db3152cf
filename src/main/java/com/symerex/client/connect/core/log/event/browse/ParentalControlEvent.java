/*
 * Logs a "Parental Controls Updated" event. The constructor writes the current and derived
 * previous parental-control states into the shared AppLogger pinInfo, and then registers a lambda
 * that builds a PARENTAL_CONTROLS_UPDATED payload with the pinInfo section.
 */
package com.symerex.client.connect.core.log.event.browse;

import com.symerex.client.connect.core.log.AppLogger;
import com.symerex.client.connect.core.log.RetaEvent;
import com.symerex.client.connect.core.log.event.EventPayload;
import com.symerex.client.connect.core.log.event.RetaEventEnum;

import kotlinx.serialization.json.JsonObject;

public class ParentalControlEvent extends RetaEvent {
    public ParentalControlEvent(String state) {
        super("Parental Controls Updated");

        // For example, "OFF" records the previous state as "ON". "ON", null, or any other string
        // (the equals check is case-sensitive, so "off" counts) records "OFF".
        AppLogger.getInstance().pinInfo.ParentalControlCurrentState = state;
        // The previous state is the opposite of the new one
        AppLogger.getInstance().pinInfo.ParentalControlPreviousState = "OFF".equals(state) ? "ON" : "OFF";

        // Registered after both writes, so the shared pinInfo is already updated for this event.
        setRetaPayload(() -> buildPayload());
    }

    private static JsonObject buildPayload() {
        return new EventPayload.Builder(RetaEventEnum.PARENTAL_CONTROLS_UPDATED)
                .pinInfo()
                .buildRetaPayload();
    }
}
