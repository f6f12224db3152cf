/*
 * Unregisters from a controller the listener the owner holds at cancel time, which is the one the
 * latest MediaSessionSubscriber subscription stored, not one captured when this action was
 * created.
 */
package app.playback5;

import android.support.v4.media.session.MediaControllerCompat;

import io.reactivex.rxjava3.functions.Cancellable;

public final class SessionCancelAction
        implements Cancellable {
    public final InlinePlayerHelper owner;
    public final MediaControllerCompat controller;

    public SessionCancelAction(InlinePlayerHelper owner, MediaControllerCompat controller) {
        this.owner = owner;
        this.controller = controller;
    }

    @Override
    public final void cancel() {
        final PlaybackStateListener listener = owner.playbackListener;
        controller.unregisterCallback(listener);
    }
}
