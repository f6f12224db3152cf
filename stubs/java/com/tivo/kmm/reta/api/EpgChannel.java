// Stand-in for the maker's RETA analytics SDK (com.tivo.kmm.reta), not served by Maven Central:
// the answer to one publish of a batch of events, under the name the app's code gives it.
package com.tivo.kmm.reta.api;

public final class EpgChannel {

    private final boolean success;
    /** The HTTP status of the answer, -1 when none came. */
    private final int statusCode;
    /** The SDK's code for the failure, 0 on success. */
    private final int errorCode;
    private final boolean isException;
    private final String exceptionName;
    private final String message;

    public EpgChannel(boolean success, int statusCode, int errorCode, boolean isException, String exceptionName, String message) {
        this.success = success;
        this.statusCode = statusCode;
        this.errorCode = errorCode;
        this.isException = isException;
        this.exceptionName = exceptionName;
        this.message = message;
    }

    public boolean getSuccess() {
        return success;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public boolean isException() {
        return isException;
    }

    public String getExceptionName() {
        return exceptionName;
    }

    public String getMessage() {
        return message;
    }
}
