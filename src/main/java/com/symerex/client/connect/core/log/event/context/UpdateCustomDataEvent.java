/*
 * Declares an "Update Custom Data" event that only sets its label and, unlike the other events,
 * registers no payload lambda.
 */
package com.symerex.client.connect.core.log.event.context;

import com.symerex.client.connect.core.log.RetaEvent;

public class UpdateCustomDataEvent extends RetaEvent {
    public UpdateCustomDataEvent() {
        super("Update Custom Data");
    }
}
