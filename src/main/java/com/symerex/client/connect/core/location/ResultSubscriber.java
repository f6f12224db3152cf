package com.symerex.client.connect.core.location;

import com.symerex.client.connect.core.log.AppLogger;

import rx.Subscriber;

/**
 * Hands the outcome of a location check to the checker's pending callback (when it is still
 * active): PERMITTED and QUERY_SUCCESS succeed, NOT_PERMITTED and a SecurityException fail as a
 * permission error, any other status or error fails otherwise.
 */
public final class ResultSubscriber extends Subscriber<Object> {
    private final LocationChecker checker;

    public ResultSubscriber(LocationChecker checker) {
        this.checker = checker;
    }

    @Override
    public void onNext(Object value) {
        LocationChecker.LOCATION_PERMISSION_STATUS status = (LocationChecker.LOCATION_PERMISSION_STATUS) value;
        LocationChecker.LocationCallback callback = activeCallback();
        if (callback == null) {
            return;
        }
        switch (status) {
            case PERMITTED:
            case QUERY_SUCCESS:
                callback.onSuccess();
                break;
            case NOT_PERMITTED:
                callback.onFailure(true);
                break;
            default:
                callback.onFailure(false);
                break;
        }
    }

    @Override
    public void onError(Throwable e) {
        AppLogger.getInstance().log("LocationChecker", "Location check failed: " + e);
        LocationChecker.LocationCallback callback = activeCallback();
        if (callback != null) {
            callback.onFailure(e instanceof SecurityException);
        }
    }

    @Override
    public void onCompleted() {
    }

    private LocationChecker.LocationCallback activeCallback() {
        LocationChecker.LocationCallback callback = checker.callback;
        return callback != null && callback.isStillActive() ? callback : null;
    }
}
