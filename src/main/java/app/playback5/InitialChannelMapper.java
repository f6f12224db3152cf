/*
 * Turns the outcome of a channel lookup into the start step of
 * PlaybackHelper.resolveInitialChannel. An empty result completes without starting anything; a
 * successful one starts its content through buildStartCompletable.
 */
package app.playback5;

import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.util.Result2;

public final class InitialChannelMapper implements io.reactivex.rxjava3.functions.Function {
   /**
    * Despite its name, this flag is passed as buildStartCompletable's disableRequest argument,
    * while the fallback argument is always true here.
    */
   public final boolean allowFallback;
   public final PlaybackHelper helper;

   public InitialChannelMapper(PlaybackHelper helper, boolean allowFallback) {
      this.helper = helper;
      this.allowFallback = allowFallback;
   }

   @Override
   public final Object apply(Object o) {
      Result2 result = (Result2) o;
      io.reactivex.rxjava3.core.Completable completable;
      if (result instanceof Result2.Empty) {
         completable = io.reactivex.rxjava3.core.Completable.complete();
      } else {
         // Every result that is not Empty is assumed to be a Success carrying a ContentData.
         ContentData content = (ContentData) ((Result2.Success) result).value;
         boolean allowFallback = this.allowFallback;
         // reloadChannel is false here, so the start goes straight to prepareStart without
         // reloading the channel list.
         completable = PlaybackHelper.buildStartCompletable(this.helper, content, false, true, allowFallback);
      }
      return completable;
   }
}
