/*
 * Defines the "Filter Applied" event. Its lambda builds a FILTER_APPLIED payload that carries the
 * navigationInfo section, so the current navigation context goes out with the filter change.
 */
package com.symerex.client.connect.core.log.event.browse;

import com.symerex.client.connect.core.log.RetaEvent;
import com.symerex.client.connect.core.log.event.EventPayload;
import com.symerex.client.connect.core.log.event.RetaEventEnum;

import kotlinx.serialization.json.JsonObject;

public class ContentFilterSetEvent extends RetaEvent {
    public ContentFilterSetEvent() {
        super("Filter Applied");
        setRetaPayload(() -> buildPayload());
    }

    private static JsonObject buildPayload() {
        // The only section added is navigationInfo; no filter values are passed in, since the
        // constructor takes no arguments.
        return new EventPayload.Builder(RetaEventEnum.FILTER_APPLIED)
                .navigationInfo()
                .buildRetaPayload();
    }
}
