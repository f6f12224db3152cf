/*
 * Works out synchronously on subscription the one status the location check starts from, then
 * completes without an error path. A PERMITTED result is what lets LocationOperator's kind 2 go on
 * to look up a fix.
 */
package com.symerex.client.connect.core.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;

import androidx.core.content.ContextCompat;
import androidx.core.location.LocationManagerCompat;

import rx.Observable;
import rx.Subscriber;

/**
 * Emits whether a location can be had at all: NOT_PERMITTED without a location permission,
 * LOCATION_SERVICES_NOT_ENABLED while the device's location is switched off, PERMITTED otherwise.
 */
public final class LocationSettingsSource implements Observable.OnSubscribe<LocationChecker.LOCATION_PERMISSION_STATUS> {
    private final LocationChecker checker;

    public LocationSettingsSource(LocationChecker checker) {
        this.checker = checker;
    }

    @Override
    public void call(Subscriber<? super LocationChecker.LOCATION_PERMISSION_STATUS> subscriber) {
        Context context = checker.context;
        // Either permission is enough, so a grant of coarse location alone still counts as
        // permitted.
        boolean permitted = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION)
                == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED;
        LocationChecker.LOCATION_PERMISSION_STATUS status;
        if (!permitted) {
            status = LocationChecker.LOCATION_PERMISSION_STATUS.NOT_PERMITTED;
        } else {
            // The checker's location manager is created lazily and kept on the checker, where
            // LastKnownLocationSource reads it. This happens only on the permitted path, so a
            // NOT_PERMITTED result leaves an unset manager null.
            if (checker.locationManager == null) {
                checker.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            }
            status = LocationManagerCompat.isLocationEnabled(checker.locationManager)
                    ? LocationChecker.LOCATION_PERMISSION_STATUS.PERMITTED
                    : LocationChecker.LOCATION_PERMISSION_STATUS.LOCATION_SERVICES_NOT_ENABLED;
        }
        subscriber.onNext(status);
        subscriber.onCompleted();
    }
}
