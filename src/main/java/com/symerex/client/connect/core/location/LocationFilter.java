package com.symerex.client.connect.core.location;

import android.location.Location;

import rx.Observable;
import rx.functions.Func1;

/** Kind 0, the only kind: the found fix (or null) goes through the checker's processLocation. */
public final class LocationFilter implements Func1<Location, Observable<LocationChecker.LOCATION_PERMISSION_STATUS>> {
    private final LocationChecker checker;

    public LocationFilter(LocationChecker checker, int kind) {
        this.checker = checker;
    }

    @Override
    public Observable<LocationChecker.LOCATION_PERMISSION_STATUS> call(Location location) {
        return checker.processLocation(location);
    }
}
