package com.symerex.client.connect.core.location;

import android.annotation.SuppressLint;
import android.location.Location;
import android.os.Looper;

import com.symerex.client.connect.core.log.AppLogger;

import rx.Observable;
import rx.Subscriber;

/**
 * Emits the location manager's last known fix for the checker's provider; without one it asks the
 * provider for a single fresh fix (LocationUpdateListener). Without the location permission the
 * SecurityException goes to the subscriber. Kind 0 is the only kind.
 */
public final class LastKnownLocationSource implements Observable.OnSubscribe<Location> {
    private final LocationChecker checker;

    public LastKnownLocationSource(LocationChecker checker, int kind) {
        this.checker = checker;
    }

    @SuppressLint("MissingPermission")
    @Override
    public void call(Subscriber<? super Location> subscriber) {
        try {
            Location location = checker.locationManager.getLastKnownLocation(checker.provider);
            if (location != null) {
                subscriber.onNext(location);
                subscriber.onCompleted();
                return;
            }
            AppLogger.getInstance().log("LocationChecker", "No last known Location! Requesting a location update.");
            LocationUpdateListener listener = new LocationUpdateListener(checker, subscriber);
            checker.locationListener = listener;
            checker.locationManager.requestSingleUpdate(checker.provider, listener, Looper.getMainLooper());
        } catch (SecurityException | IllegalArgumentException e) {
            subscriber.onError(e);
        }
    }
}
