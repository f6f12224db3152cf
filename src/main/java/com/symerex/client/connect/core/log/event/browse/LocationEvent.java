/*
 * Defines the "Location Check" event. Its lambda builds a LOCATION_CHECK payload with the
 * locationInfo section, and the event itself takes no arguments.
 */
package com.symerex.client.connect.core.log.event.browse;

import com.symerex.client.connect.core.log.RetaEvent;
import com.symerex.client.connect.core.log.event.EventPayload;
import com.symerex.client.connect.core.log.event.RetaEventEnum;

import kotlinx.serialization.json.JsonObject;

public class LocationEvent extends RetaEvent {
    public LocationEvent() {
        super("Location Check");
        setRetaPayload(() -> buildPayload());
    }

    private static JsonObject buildPayload() {
        // Location data comes only from the locationInfo section call and never from this class,
        // which holds no fields.
        return new EventPayload.Builder(RetaEventEnum.LOCATION_CHECK)
                .locationInfo()
                .buildRetaPayload();
    }
}
