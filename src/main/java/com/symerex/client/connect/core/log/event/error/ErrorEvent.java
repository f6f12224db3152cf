/*
 * Records an error as a logging event named "Error": the two shorter constructors fill in an empty
 * message and a service name of "NA" and chain to the full one. That constructor first writes the
 * code, type, name and message into the shared AppLogger singleton, then registers a supplier that
 * assembles the ERROR_EVENT payload when called.
 */
package com.symerex.client.connect.core.log.event.error;

import com.symerex.client.connect.core.log.AppLogger;
import com.symerex.client.connect.core.log.RetaEvent;
import com.symerex.client.connect.core.log.event.EventPayload;
import com.symerex.client.connect.core.log.event.RetaEventEnum;
import com.symerex.client.connect.core.log.event.payload.ContentInfo;

public class ErrorEvent extends RetaEvent {
    public ErrorEvent(final String errorName, final String errorCode, final String errorType, final ContentInfo contentInfo) {
        this(errorName, errorCode, errorType, "", contentInfo);
    }

    public ErrorEvent(final String errorName, final String errorCode, final String errorType, final String errorMessage, final ContentInfo contentInfo) {
        this(errorName, errorCode, errorType, errorMessage, contentInfo, "NA");
    }
   public ErrorEvent(final String errorName, final String errorCode, final String errorType, final String errorMessage, final ContentInfo contentInfo, String serviceName) {
        super("Error");
        // These writes happen during construction, before the payload supplier ever runs, so each
        // new error overwrites the shared values.
        AppLogger.getInstance().errorInfo.ErrorCodeSystem = errorCode;
        AppLogger.getInstance().errorDetails.update(errorType, errorName, errorMessage);
        this.setRetaPayload(() -> {
            return new EventPayload.Builder(RetaEventEnum.ERROR_EVENT)
                    .put(contentInfo)
                    .errorDevInfo()
                    .errorInfo()
                    .mediaErrorInfo()
                    .put("service_name", serviceName)
                    .buildRetaPayload();
        });

    }


}
