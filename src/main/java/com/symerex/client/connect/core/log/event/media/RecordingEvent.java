/*
 * Maps a recording event name to its RetaEventEnum and, when the name is one of the four
 * recognised strings, registers a supplier that builds a payload of display content info for that
 * enum.
 */
package com.symerex.client.connect.core.log.event.media;

import com.symerex.client.connect.core.log.RetaEvent;
import com.symerex.client.connect.core.log.event.EventPayload;
import com.symerex.client.connect.core.log.event.RetaEventEnum;

import kotlinx.serialization.json.JsonObject;

public class RecordingEvent extends RetaEvent {

    public RecordingEvent(String recordingEventName) {
        super(recordingEventName);

        RetaEventEnum retaEventEnum = null;
        if (recordingEventName.equals("Scheduled Recording")) {
            retaEventEnum = RetaEventEnum.SCHEDULED_RECORDING;
        } else if (recordingEventName.equals("Updated Recording")) {
            retaEventEnum = RetaEventEnum.UPDATED_RECORDING;
        } else if (recordingEventName.equals("Deleted Recording")) {
            retaEventEnum = RetaEventEnum.DELETED_RECORDING;
        } else if (recordingEventName.equals("Cancelled Recording")) {
            retaEventEnum = RetaEventEnum.CANCELLED_RECORDING;
        }
        // An unrecognised name leaves retaEventEnum null, so no payload supplier is set for the
        // event.
        if (retaEventEnum != null) {
            // The lambda can only capture an effectively final local, and retaEventEnum is
            // reassigned above, hence this copy.
            RetaEventEnum finalRetaEventEnum = retaEventEnum;
            this.setRetaPayload(() -> buildRecordingPayload(finalRetaEventEnum));
        }
    }

    private static JsonObject buildRecordingPayload(RetaEventEnum retaEventEnum) {
        return new EventPayload.Builder(retaEventEnum)
                .displayContentInfo()
                .buildRetaPayload();
    }
}
