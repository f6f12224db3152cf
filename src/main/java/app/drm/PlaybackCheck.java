/*
 * A playback precondition that reports its outcome as a one-value Boolean Observable.
 */
package app.drm;

import io.reactivex.rxjava3.core.Observable;

public interface PlaybackCheck {
    Observable<Boolean> checkAvailable();
    Observable<Boolean> checkAndResolve();
    boolean isBlocking();
    int getType();
}
