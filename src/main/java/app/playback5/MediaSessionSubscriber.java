/*
 * Bridges MediaControllerCompat callbacks into an RxJava ObservableEmitter. Each subscription
 * wraps the emitter in a new PlaybackStateListener, records it on the owning InlinePlayerHelper
 * and registers it with the controller until the subscription is disposed.
 */
package app.playback5;

import android.support.v4.media.session.MediaControllerCompat;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.symerex.client.connect.core.media.params.PlaybackConfiguration;

import io.reactivex.rxjava3.core.ObservableEmitter;
import io.reactivex.rxjava3.core.ObservableOnSubscribe;

import app.media.session3.PlaybackSession;

public final class MediaSessionSubscriber
        implements ObservableOnSubscribe {
    public final InlinePlayerHelper owner;
    public final ViewGroup container;
    public final SeekBar seekBar;
    public final PlaybackSession mediaSession;
    public final PlaybackConfiguration playbackConfig;
    public final MediaControllerCompat controller;

    public MediaSessionSubscriber(InlinePlayerHelper owner, ViewGroup container,
                                  SeekBar seekBar, PlaybackSession mediaSession,
                                  PlaybackConfiguration playbackConfig,
                                  MediaControllerCompat controller) {
        this.owner = owner;
        this.container = container;
        this.seekBar = seekBar;
        this.mediaSession = mediaSession;
        this.playbackConfig = playbackConfig;
        this.controller = controller;
    }

    @Override
    public final void subscribe(final ObservableEmitter emitter) {
        // owner holds only the most recent listener.
        final PlaybackStateListener listener =
                new PlaybackStateListener(
                        owner, emitter, container, seekBar, mediaSession, playbackConfig);
        // Overwriting the owner's field lets SessionCancelAction find this listener later; a
        // listener from an earlier subscription stays registered until its own cancellable runs.
        owner.playbackListener = listener;
        // With a null Handler the controller posts callbacks on the subscribing thread's looper,
        // so the subscription has to happen on a thread that has one.
        controller.registerCallback(listener, null);
        // Disposing the subscription unregisters this subscription's callback.
        emitter.setCancellable(() -> controller.unregisterCallback(listener));
    }
}
