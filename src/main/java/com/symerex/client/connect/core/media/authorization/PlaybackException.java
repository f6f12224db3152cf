package com.symerex.client.connect.core.media.authorization;

/**
 * A check before or during playback failed. The error code says which: e.g. 1 needs a login, 2 the
 * content is not purchased, 3 the location check failed, 14 the parental PIN was not given, 15 the
 * content plays only in the home.
 */
public class PlaybackException extends Exception {

    private final int errorCode;

    /** A finer code from the player or the backend, when one is known. */
    public Integer detailedErrorCode;

    /** The backend's diagnostic code for the failure, when one is known. */
    public String diagnosticCode;

    public PlaybackException(int errorCode) {
        super("Playback not allowed, error code " + errorCode);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public Integer getDetailedErrorCode() {
        return detailedErrorCode;
    }

    public String getDiagnosticCode() {
        return diagnosticCode;
    }

    public String getDetailMessage() {
        return getMessage();
    }
}
