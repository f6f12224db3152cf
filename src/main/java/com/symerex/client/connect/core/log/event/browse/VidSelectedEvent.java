/*
 * Defines the "VID Selected" event. Its lambda builds a VID_SELECTED payload with no added
 * sections, and the constructor takes no arguments.
 */
package com.symerex.client.connect.core.log.event.browse;

import com.symerex.client.connect.core.log.RetaEvent;
import com.symerex.client.connect.core.log.event.EventPayload;
import com.symerex.client.connect.core.log.event.RetaEventEnum;

import kotlinx.serialization.json.JsonObject;

public class VidSelectedEvent extends RetaEvent {
    public VidSelectedEvent() {
        super("VID Selected");
        setRetaPayload(() -> buildPayload());
    }

    private static JsonObject buildPayload() {
        // Only the enum tag reaches the builder before buildRetaPayload.
        return new EventPayload.Builder(RetaEventEnum.VID_SELECTED)
                .buildRetaPayload();
    }
}
