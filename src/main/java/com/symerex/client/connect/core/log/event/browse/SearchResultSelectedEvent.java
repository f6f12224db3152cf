/*
 * Defines the "Selected Search Result" event. Its lambda builds a SELECTED_SEARCH_RESULT payload
 * with the displayContentInfo section and takes nothing from the caller.
 */
package com.symerex.client.connect.core.log.event.browse;

import com.symerex.client.connect.core.log.RetaEvent;
import com.symerex.client.connect.core.log.event.EventPayload;
import com.symerex.client.connect.core.log.event.RetaEventEnum;

import kotlinx.serialization.json.JsonObject;

public class SearchResultSelectedEvent extends RetaEvent {
    public SearchResultSelectedEvent() {
        super("Selected Search Result");
        setRetaPayload(() -> buildPayload());
    }

    private static JsonObject buildPayload() {
        // The selected result is not passed in here, so the payload reflects only what
        // displayContentInfo supplies.
        return new EventPayload.Builder(RetaEventEnum.SELECTED_SEARCH_RESULT)
                .displayContentInfo()
                .buildRetaPayload();
    }
}
