package com.symerex.client.rest.data;

/**
 * Values the app reports when it has none of its own.
 */
public final class DefaultConstants {

    /** The playback session id reported outside a playback session. */
    public static final int DEFAULT_PLAYBACK_SESSION_ID = -1;

    private DefaultConstants() {
    }
}
