/*
 * Media controller callback that ends an Observable waiting for loading to finish; LoadingWaiter
 * registers it. On the first state in the set below, it unregisters itself and completes the
 * emitter.
 */
package app.playback5;

import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;

public final class LoadingStateCallback extends MediaControllerCompat.Callback {
   public final MediaControllerCompat controller;
   public final io.reactivex.rxjava3.core.ObservableEmitter emitter;

   public LoadingStateCallback(MediaControllerCompat controller, io.reactivex.rxjava3.core.ObservableEmitter emitter) {
      this.controller = controller;
      this.emitter = emitter;
   }

   @Override
   public final void onPlaybackStateChanged(PlaybackStateCompat state) {
      // Any other state, such as buffering or paused, is ignored and the callback stays
      // registered.
      int playbackState = state.getState();
      // Stop waiting once playback reaches error, playing or stopped
      if (playbackState == PlaybackStateCompat.STATE_ERROR || playbackState == PlaybackStateCompat.STATE_PLAYING || playbackState == PlaybackStateCompat.STATE_STOPPED) {
         // Unregistering before completing ensures that no later state change reaches onComplete a
         // second time.
         this.controller.unregisterCallback(this);
         this.emitter.onComplete();
      }
   }
}
