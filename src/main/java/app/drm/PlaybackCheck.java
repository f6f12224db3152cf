package app.drm;

import A9.u;

/**
 * Each check reports its own fixed code from getType(): 1, 3, 9, 13 and 15 in the implementations
 * here.
 */
public interface PlaybackCheck {
    u<Boolean> checkAvailable();
    u<Boolean> checkAndResolve();
    boolean isBlocking();
    int getType();
}
