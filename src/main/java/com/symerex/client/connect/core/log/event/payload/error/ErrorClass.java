package com.symerex.client.connect.core.log.event.payload.error;

/**
 * The class of an error the app reports in an Error event, sent as its name.
 */
public enum ErrorClass {
    SYSTEM_ERROR
}
