package com.symerex.client.connect.mobile.login;

import com.symerex.client.auth.data.AuthenticationInfo;
import com.symerex.client.rest.MobiErrorException;

import alert.ErrorAlert;

/**
 * The outcome of one sign-in attempt on the login screen: a success with the authentication info,
 * an error (an alert to show, or the backend's error), or a cancellation by the user.
 */
public final class AuthenticateResult {

    public enum ResultType {
        SUCCESS, ERROR, CANCELLED
    }

    public final ResultType result;
    public final AuthenticationInfo authInfo;
    /** The alert that tells the user about the error, when the error has one. */
    public final ErrorAlert error;
    /** The backend's error, when the sign-in request failed with one. */
    public final MobiErrorException errorException;

    private AuthenticateResult(ResultType result, AuthenticationInfo authInfo, ErrorAlert error,
            MobiErrorException errorException) {
        this.result = result;
        this.authInfo = authInfo;
        this.error = error;
        this.errorException = errorException;
    }

    public AuthenticateResult(AuthenticationInfo authInfo) {
        this(ResultType.SUCCESS, authInfo, null, null);
    }

    public AuthenticateResult(ErrorAlert error) {
        this(ResultType.ERROR, null, error, null);
    }

    public AuthenticateResult(MobiErrorException errorException) {
        this(ResultType.ERROR, null, null, errorException);
    }

    public static AuthenticateResult createCancelledResult() {
        return new AuthenticateResult(ResultType.CANCELLED, null, null, null);
    }
}
