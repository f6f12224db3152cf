package com.symerex.client.connect.core.location;

import com.symerex.client.connect.core.log.AppLogger;

import geo.LocationInfo;
import rx.Observable;
import rx.functions.Func1;

/**
 * Kind 0, the only kind: the end of a location lookup. A found address becomes the checker's
 * current location and the zip code the events carry (QUERY_SUCCESS); a status (mock location,
 * no address) is handed on as it is.
 */
public final class ConnectTester implements Func1<Object, Observable<LocationChecker.LOCATION_PERMISSION_STATUS>> {
    private final LocationChecker checker;

    public ConnectTester(LocationChecker checker, int kind) {
        this.checker = checker;
    }

    @Override
    public Observable<LocationChecker.LOCATION_PERMISSION_STATUS> call(Object value) {
        if (value instanceof LocationChecker.LOCATION_PERMISSION_STATUS) {
            return Observable.just((LocationChecker.LOCATION_PERMISSION_STATUS) value);
        }
        LocationInfo info = (LocationInfo) value;
        checker.setCurrentLocation(info);
        AppLogger.getInstance().commonPayload.updateZipCode(info.zipCode != null ? info.zipCode : "NA");
        return Observable.just(LocationChecker.LOCATION_PERMISSION_STATUS.QUERY_SUCCESS);
    }
}
