package com.symerex.client.connect.core.log.event.payload;

/**
 * The platform a user signed in or out with. Put into an event payload, it gives its "auth_platform" key.
 */
public enum AuthPlatform {
    SYMEREX("Symerex");

    public final String value;

    AuthPlatform(String value) {
        this.value = value;
    }

    /** The JSON form EventPayload reads into the payload's keys. */
    @Override
    public String toString() {
        return "{\"auth_platform\":\"" + value + "\"}";
    }
}
