/*
 * Gates playback on the user's location. The feature flag can switch off the quick check, but not
 * the resolving one. Both paths hand off to LocationCheckSource.
 */
package app.drm;

import android.app.Activity;

import io.reactivex.rxjava3.core.Observable;

import com.symerex.client.connect.core.featureflags.FeatureFlags;

public final class LocationCheck implements PlaybackCheck {

    @Override
    public Observable<Boolean> checkAvailable() {
        if (!FeatureFlags.isLocationCheckEnabled()) {
            // With the flag off, the check passes without any location lookup.
            return Observable.just(true);
        }
        return Observable.create(new LocationCheckSource(this, false));
    }

    @Override
    public Observable<Boolean> checkAndResolve() {
        // Always does a lookup, and errors on failure instead of emitting false.
        return Observable.create(new LocationCheckSource(this, true));
    }

    @Override
    public boolean isBlocking() {
        return true;
    }

    @Override
    public int getType() {
        return 3;
    }

    /**
     * Read when subscribing, so it must be set before either Observable is subscribed.
     */
    public Activity activity;
    public static final int DEFAULT_INDEX = 0;

}
