package com.symerex.client.connect.core.ui.alert;

/**
 * An exception that carries the ErrorType its alert should show. Without a type it is a
 * GENERIC_ERROR.
 */
public class SimpleException extends RuntimeException {

    private final ErrorType errorType;

    public SimpleException(ErrorType errorType) {
        super(errorType.name());
        this.errorType = errorType;
    }

    public SimpleException(ErrorType errorType, String message) {
        super(message);
        this.errorType = errorType;
    }

    public SimpleException(String message) {
        this(ErrorType.GENERIC_ERROR, message);
    }

    public ErrorType getErrorType() {
        return errorType;
    }
}
