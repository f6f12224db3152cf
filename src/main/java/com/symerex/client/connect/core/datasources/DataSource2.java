package com.symerex.client.connect.core.datasources;

import android.location.Location;

import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.location.ConnectTester;
import com.symerex.client.connect.core.location.LocationChecker;
import com.symerex.client.connect.core.log.AppLogger;

import rx.Observable;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Kind 1, the only kind: the end of a location status update (LocationChecker in STATUS_UPDATE
 * mode) for the fix it was made with. The looked-up address is taken as the location (as
 * ConnectTester does); when it was found, the channel lineup's DMA region is loaded again for the
 * new place. A failed region load is logged and the status stays QUERY_SUCCESS.
 */
public final class DataSource2 implements Func1<Object, Observable<LocationChecker.LOCATION_PERMISSION_STATUS>> {
    private final LocationChecker checker;
    private final Location location;

    public DataSource2(int kind, LocationChecker checker, Location location) {
        this.checker = checker;
        this.location = location;
    }

    @Override
    public Observable<LocationChecker.LOCATION_PERMISSION_STATUS> call(Object value) {
        return new ConnectTester(checker, 0).call(value).flatMap(status -> {
            if (status != LocationChecker.LOCATION_PERMISSION_STATUS.QUERY_SUCCESS) {
                return Observable.just(status);
            }
            return Observable.fromCallable(() -> {
                AppLogger.getInstance().log("LocationChecker", "Location updated (" + location.getLatitude() + ", "
                        + location.getLongitude() + "), reloading the DMA region");
                AppManager.getDependencies().getChannelLineup().blockingLoadData();
                return status;
            }).onErrorReturn(error -> {
                AppLogger.getInstance().log("LocationChecker", "DMA region reload failed: " + error);
                return status;
            }).subscribeOn(Schedulers.io());
        });
    }
}
