/*
 * Turns the location checker's callback result into a single-value Boolean Observable for
 * LocationCheck. Each subscription starts a new lookup with the owner's activity. Success emits
 * true and completes. Failure either emits false and completes, or errors, depending on
 * throwOnFailure.
 */
package app.drm;

import io.reactivex.rxjava3.core.ObservableEmitter;
import io.reactivex.rxjava3.core.ObservableOnSubscribe;

import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.location.LocationChecker;
import com.symerex.client.connect.core.log.AppLogger;
import com.symerex.client.connect.core.media.authorization.PlaybackException;

public final class LocationCheckSource implements ObservableOnSubscribe<Boolean> {

    public final LocationCheck owner;

    /**
     * True for checkAndResolve: failure ends the stream with PlaybackException instead of false.
     */
    public final boolean throwOnFailure;

    public LocationCheckSource(LocationCheck owner, boolean throwOnFailure) {
        this.owner = owner;
        this.throwOnFailure = throwOnFailure;
    }

    @Override
    public void subscribe(final ObservableEmitter<Boolean> emitter) {
        // The activity is read from the owner at subscription time, not at construction. Emissions
        // arrive on whatever thread the listener is called on.
        AppManager.dependencies.getLocationChecker().getLocationResult(owner.activity, new LocationChecker.LocationResultListener() {
            @Override
            public void onSuccess() {
                emitter.onNext(Boolean.TRUE);
                emitter.onComplete();
            }

            @Override
            public void onFailure() {
                AppLogger.getInstance().warn(TAG, "Location check failed while trying to play content");
                if (!throwOnFailure) {
                    emitter.onNext(Boolean.FALSE);
                    emitter.onComplete();
                    return;
                }
                // This error path is taken only when throwOnFailure is true, so no false value is
                // emitted first.
                emitter.onError(new PlaybackException(3));
            }
        });
    }

    private static final String TAG = "d";

}
