package com.symerex.client.connect.core.log.event.payload;

/**
 * The service that signed a user in or out. Put into an event payload, it gives its "auth_service" key.
 */
public enum AuthService {
    SYMEREX_AUTH("Symerex Auth");

    public final String value;

    AuthService(String value) {
        this.value = value;
    }

    /** The JSON form EventPayload reads into the payload's keys. */
    @Override
    public String toString() {
        return "{\"auth_service\":\"" + value + "\"}";
    }
}
