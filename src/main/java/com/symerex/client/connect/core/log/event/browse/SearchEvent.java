/*
 * Logs a "Searched for Content" event. The constructor stores the search value in the shared
 * AppLogger searchInfo, and then registers a lambda that builds a SEARCHED_FOR_CONTENT payload
 * with the searchInfo section.
 */
package com.symerex.client.connect.core.log.event.browse;

import com.symerex.client.connect.core.log.AppLogger;
import com.symerex.client.connect.core.log.RetaEvent;
import com.symerex.client.connect.core.log.event.EventPayload;
import com.symerex.client.connect.core.log.event.RetaEventEnum;

import kotlinx.serialization.json.JsonObject;

public class SearchEvent extends RetaEvent {
    public SearchEvent(String value) {
        super("Searched for Content");

        // Overwrites the previous search value, so the shared field holds only the latest query; a
        // null value is stored as null.
        AppLogger.getInstance().searchInfo.SearchValue = value;

        setRetaPayload(() -> buildPayload());
    }

    private static JsonObject buildPayload() {
        return new EventPayload.Builder(RetaEventEnum.SEARCHED_FOR_CONTENT)
                .searchInfo()
                .buildRetaPayload();
    }
}
