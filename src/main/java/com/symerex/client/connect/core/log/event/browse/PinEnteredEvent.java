/*
 * Logs a "PIN Entered" event. The constructor stores the validation reason and outcome in the
 * shared AppLogger pinInfo, and then registers a lambda that builds a PIN_ENTERED payload with the
 * pinInfo section.
 */
package com.symerex.client.connect.core.log.event.browse;

import com.symerex.client.connect.core.log.AppLogger;
import com.symerex.client.connect.core.log.RetaEvent;
import com.symerex.client.connect.core.log.event.EventPayload;
import com.symerex.client.connect.core.log.event.RetaEventEnum;

import kotlinx.serialization.json.JsonObject;

public class PinEnteredEvent extends RetaEvent {
    public PinEnteredEvent(String reason, boolean isSuccessful) {
        super("PIN Entered");

        // Stored as given, so a null reason leaves the field null.
        AppLogger.getInstance().pinInfo.PinValidationReason = reason;
        // Uses lowercase "yes"/"no", unlike the "Yes"/"No" that sign-in writes.
        AppLogger.getInstance().pinInfo.PinSuccessful = isSuccessful ? "yes" : "no";

        setRetaPayload(() -> buildPayload());
    }

    private static JsonObject buildPayload() {
        return new EventPayload.Builder(RetaEventEnum.PIN_ENTERED)
                .pinInfo()
                .buildRetaPayload();
    }
}
