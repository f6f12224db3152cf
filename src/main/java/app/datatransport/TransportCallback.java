package app.datatransport;

/**
 * Told when a transport has scheduled an event for sending: error is null on success.
 */
public interface TransportCallback {
    void onError(Exception error);
}
