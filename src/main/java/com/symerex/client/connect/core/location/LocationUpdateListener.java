package com.symerex.client.connect.core.location;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

import rx.Subscriber;

/**
 * Waits for one fresh fix when the location manager has no last known one: the first fix (or
 * null, when the provider is switched off meanwhile) goes to the subscriber, and the listener
 * removes itself from the checker's location manager.
 */
public final class LocationUpdateListener implements LocationListener {
    private final LocationChecker checker;
    private final Subscriber<? super Location> subscriber;

    public LocationUpdateListener(LocationChecker checker, Subscriber<? super Location> subscriber) {
        this.checker = checker;
        this.subscriber = subscriber;
    }

    @Override
    public void onLocationChanged(Location location) {
        deliver(location);
    }

    @Override
    public void onProviderDisabled(String provider) {
        deliver(null);
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    private void deliver(Location location) {
        checker.locationManager.removeUpdates(this);
        if (checker.locationListener == this) {
            checker.locationListener = null;
        }
        if (!subscriber.isUnsubscribed()) {
            subscriber.onNext(location);
            subscriber.onCompleted();
        }
    }
}
