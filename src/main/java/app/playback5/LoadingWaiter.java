/*
 * Observable source that completes once the current media session is no longer loading. It
 * completes at once when there is no controller or when the state extras do not carry LOADING as
 * true. Otherwise it hands the wait to LoadingStateCallback and removes that callback again if the
 * subscriber disposes first.
 */
package app.playback5;

import android.os.Bundle;
import android.support.v4.media.session.MediaControllerCompat;

import app.media.PlaybackSession;

public final class LoadingWaiter implements io.reactivex.rxjava3.core.ObservableOnSubscribe<Object> {
   @Override
   public final void subscribe(io.reactivex.rxjava3.core.ObservableEmitter<Object> emitter) {
      MediaControllerCompat controller = PlaybackSession.getInstance().getMediaController();
      if (controller == null) {
         emitter.onComplete();
         return;
      }
      // A null playback state or null extras are treated as not loading.
      Bundle extras = controller.getPlaybackState() == null ? null : controller.getPlaybackState().getExtras();
      if (extras != null && extras.getBoolean("LOADING", false)) {
         LoadingStateCallback callback = new LoadingStateCallback(controller, emitter);
         controller.registerCallback(callback, null);
         // The cancellable removes the callback when the subscription is disposed before any
         // terminal state arrives.
         emitter.setCancellable(() -> controller.unregisterCallback(callback));
         return;
      }
      emitter.onComplete();
   }
}
