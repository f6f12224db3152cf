/*
 * Receives the result of a parental PIN prompt and resolves the Single<Boolean> built by
 * PinDialogProvider. A correct PIN emits TRUE. The key result path resolves the initial channel,
 * hands off a channel change, or fails with PlaybackException code 14, the code that
 * ChannelStartErrorHandler handles specially. Both callbacks log a PinEnteredEvent for restricted
 * content.
 */
package app.playback5;

import android.view.KeyEvent;

import app.browse.CallbackDispatcher2;
import rxactions.ErrorConsumer;
import app.screens.PlaybackBaseFragment;
import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.epg.Channel;
import com.symerex.client.connect.core.log.AppLogger;
import com.symerex.client.connect.core.log.event.browse.PinEnteredEvent;
import com.symerex.client.connect.core.media.authorization.PlaybackException;
import com.symerex.client.connect.core.parental.ParentalControls;
import com.symerex.client.connect.tv.BrowseController;
import com.symerex.client.connect.tv.TvControllerFragment;
import com.symerex.client.connect.tv.settings.parental.TVParentalControlOverlay;

public final class ParentalPinCallback implements ParentalControls.ParentalCallback {
   public final PinDialogProvider parent;
   public final io.reactivex.rxjava3.core.SingleEmitter observer;

   public ParentalPinCallback(PinDialogProvider parent, io.reactivex.rxjava3.core.SingleEmitter observer) {
      this.parent = parent;
      this.observer = observer;
   }

   @Override
   public final void onKeyResult(boolean accepted, KeyEvent event) {
      if (accepted) {
         // An accepted key clears the static parental state before the branches below read it.
         ParentalControls.initialized = false;
         ParentalControls.currentContent = null;
      }
      boolean pinRequired = ChannelChangeHelper.tuningInProgress;
      PinDialogProvider parent = this.parent;
      io.reactivex.rxjava3.core.SingleEmitter observer = this.observer;
      BrowseController host = parent.host;
      TvControllerFragment viewState = parent.viewState;
      // Accepted keys restart playback only while tuning is in progress or the view state has its
      // pending flag set.
      if (accepted && (pinRequired || viewState.pendingFlag)) {
         // The pending flag is cleared first, so a later key cannot resolve the channel a second
         // time.
         viewState.pendingFlag = false;
         PlaybackHelper helper = new PlaybackHelper(host, viewState);
         AppLogger.getLogger().flush();
         // The call disables the request and uses the last watched channel.
         helper.resolveInitialChannel(true, true);
         observer.onSuccess(Boolean.FALSE);
      } else if (viewState.isLiveMode() && pinRequired && ParentalControls.isNavigationKey(event) || viewState.pendingFlag) {
         ContentData content = ParentalControls.currentContent;
         // The host is marked blocked even when no channel content follows.
         host.setBlocked(true);
         if (content != null && content.type == ContentData.Type.CHANNEL) {
            Channel channel = com.symerex.client.connect.core.AppManager.dependencies.getEpgChannelManager().getChannel(content.getChannelId());
            if (channel != null) {
               int keyCode = event.getKeyCode();
               // The key code decides which way the channel change goes.
               TVParentalControlOverlay.ChannelChangeDirection direction = PlaybackBaseFragment.directionForKeyCode(keyCode);
               PlaybackHelper helper = new PlaybackHelper(host, viewState);
               AppLogger.getLogger().flush();
               io.reactivex.rxjava3.core.Scheduler scheduler = io.reactivex.rxjava3.schedulers.Schedulers.io();
               // Access is checked with a false flag on the io scheduler; success is handled by
               // CallbackDispatcher2 with the new helper, and errors by ErrorConsumer with
               // selector 27.
               CredentialManager.checkParentalAccess(channel, scheduler, direction, false).subscribeOn(scheduler)
                     .subscribe(new CallbackDispatcher2(helper, 20), new ErrorConsumer(27));
            }
         }
         // FALSE is emitted at once, without waiting for the channel check to finish.
         observer.onSuccess(Boolean.FALSE);
      } else {
         // Every other key result fails the Single with error code 14.
         observer.onError(new PlaybackException(14));
      }
      // This event, flagged false, is logged for every key result whichever branch ran.
      AppLogger.getLogger().logEvent(new PinEnteredEvent("play restricted contents", false));
   }

   @Override
   public final void onSuccess() {
      this.observer.onSuccess(Boolean.TRUE);
      AppLogger.getLogger().logEvent(new PinEnteredEvent("play restricted contents", true));
   }
}
