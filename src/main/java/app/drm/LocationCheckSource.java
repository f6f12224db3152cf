package app.drm;

import A9.w_2;
import A9.x_2;

import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.location.LocationChecker;
import com.symerex.client.connect.core.log.AppLogger;
import com.symerex.client.connect.core.media.authorization.PlaybackException;

/**
 * Subscription body for LocationCheck. throwOnFailure decides whether a failed check ends with
 * PlaybackException or with a FALSE value.
 */
public final class LocationCheckSource implements x_2<Boolean> {

    public final LocationCheck owner;

    public final boolean throwOnFailure;

    public LocationCheckSource(LocationCheck owner, boolean throwOnFailure) {
        this.owner = owner;
        this.throwOnFailure = throwOnFailure;
    }

    @Override
    public void j(final w_2<Boolean> emitter) {
        // owner.activity is read here at subscription time, not at construction, so it must be set
        // before subscribing.
        AppManager.dependencies.getLocationChecker().getLocationResult(owner.activity, new LocationChecker.LocationResultListener() {
            @Override
            public void onSuccess() {
                emitter.onNext(Boolean.TRUE);
                emitter.onComplete();
            }

            @Override
            public void onFailure() {
                AppLogger.getInstance().warn(TAG, "Location check failed while trying to play content");
                // In soft mode a failure is still a result: FALSE, then complete, so no error
                // reaches the caller.
                if (!throwOnFailure) {
                    emitter.onNext(Boolean.FALSE);
                    emitter.onComplete();
                    return;
                }
                emitter.onError(new PlaybackException(3));
            }
        });
    }

    private static final String TAG = "d";

}
