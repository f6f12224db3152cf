package com.symerex.client.connect.core.location;

import android.location.Location;

import rx.Observable;
import rx.Subscriber;

/**
 * The source used once instead of the cached fix (LocationChecker.lastLocationRequested): it has
 * no location, so the check reports NO_LOCATION_AVAILABLE.
 */
public final class EmptyLocationSource implements Observable.OnSubscribe<Location> {
    @Override
    public void call(Subscriber<? super Location> subscriber) {
        subscriber.onNext(null);
        subscriber.onCompleted();
    }
}
