package com.symerex.client.connect.core.location;

import android.location.Address;
import android.location.Geocoder;
import android.location.Location;

import com.symerex.client.connect.core.log.AppLogger;

import java.io.IOException;
import java.util.List;

import geo.LocationInfo;
import rx.Observable;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * The steps of the location check, by kind:
 * 0 (a status, mapped) logs the status the check ended with and hands it on;
 * 1 (a fix, detection) turns down a mock location (MOCK_LOCATION_SERVICE_ENABLED), else as 3;
 * 2 (a settings status) goes on to find the location when it is PERMITTED, else hands it on;
 * 3 (a fix) looks up the fix's postal address: a {@link LocationInfo}, or NO_ADDRESS_FOUND.
 */
@SuppressWarnings("rawtypes")
public final class LocationOperator implements Func1 {
    private final LocationChecker checker;
    private final int kind;

    public LocationOperator(LocationChecker checker, int kind) {
        this.checker = checker;
        this.kind = kind;
    }

    @Override
    public Object call(Object value) {
        switch (kind) {
            case 0: {
                AppLogger.getInstance().log("LocationChecker", "Location check status: " + value);
                return value;
            }
            case 1: {
                Location location = (Location) value;
                if (location.isFromMockProvider()) {
                    AppLogger.getInstance().log("LocationChecker", "Mock Location! return MOCK_LOCATION_SERVICE_ENABLED status.");
                    return Observable.just(LocationChecker.LOCATION_PERMISSION_STATUS.MOCK_LOCATION_SERVICE_ENABLED);
                }
                return lookUpAddress(location);
            }
            case 2: {
                LocationChecker.LOCATION_PERMISSION_STATUS status = (LocationChecker.LOCATION_PERMISSION_STATUS) value;
                if (status == LocationChecker.LOCATION_PERMISSION_STATUS.PERMITTED) {
                    return checker.lastKnownLocation().flatMap(new LocationFilter(checker, 0));
                }
                return Observable.just(status);
            }
            default:
                return lookUpAddress((Location) value);
        }
    }

    /** Geocodes the fix off the main thread; a failed or empty lookup gives NO_ADDRESS_FOUND. */
    private Observable<Object> lookUpAddress(final Location location) {
        return Observable.fromCallable(() -> {
            if (Geocoder.isPresent()) {
                try {
                    List<Address> addresses = new Geocoder(checker.context)
                            .getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                    if (addresses != null && !addresses.isEmpty()) {
                        return (Object) new LocationInfo(location, addresses.get(0));
                    }
                } catch (IOException | IllegalArgumentException e) {
                    AppLogger.getInstance().log("LocationChecker", "Address lookup failed: " + e);
                }
            }
            return (Object) LocationChecker.LOCATION_PERMISSION_STATUS.NO_ADDRESS_FOUND;
        }).subscribeOn(Schedulers.io());
    }
}
