/*
 * Error-resume function used by PlaybackHelper.buildStartCompletable to turn a failed start into a
 * replacement Completable. It either completes quietly or runs a parental access check for the
 * content's channel on the io scheduler, delivers the result on the main thread and flat-maps it
 * through a ResultMapper bound to the helper.
 */
package app.playback5;

import app.content2.ResultMapper;
import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.media.authorization.PlaybackException;
import com.symerex.client.connect.tv.settings.parental.TVParentalControlOverlay;

import io.reactivex.rxjava3.internal.operators.single.SingleFlatMapCompletable;
import io.reactivex.rxjava3.internal.operators.single.SingleObserveOn;

public final class ChannelStartErrorHandler implements io.reactivex.rxjava3.functions.Function {
   public final PlaybackHelper helper;
   /**
    * The flag only gates the code-14 case; when false, every error, code 14 included, goes through
    * the parental access check.
    */
   public final boolean allowFallback;
   public final ContentData content;

   public ChannelStartErrorHandler(PlaybackHelper helper, boolean allowFallback, ContentData content) {
      this.helper = helper;
      this.allowFallback = allowFallback;
      this.content = content;
   }

   @Override
   public final Object apply(Object o) {
      Throwable error = (Throwable) o;
      PlaybackHelper helper = this.helper;
      io.reactivex.rxjava3.core.Completable result;
      // Error code 14 is swallowed when allowed; anything else falls back to a parental access check
      if (this.allowFallback && error instanceof PlaybackException && ((PlaybackException) error).getErrorCode() == 14) {
         result = io.reactivex.rxjava3.core.Completable.complete();
      } else {
         // The check runs with direction UP and a true flag, and its result is moved to the main
         // thread before mapping.
         io.reactivex.rxjava3.core.Single on = CredentialManager.checkParentalAccess(com.symerex.client.connect.core.epg.ContentChannels.getChannel(this.content), io.reactivex.rxjava3.schedulers.Schedulers.io(),
               TVParentalControlOverlay.ChannelChangeDirection.DIRECTION_UP, true).observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread());
         // ResultMapper with selector 2 receives the helper, and the follow-up Completable is
         // decided inside it.
         ResultMapper mapper = new ResultMapper(helper, 2);
         result = new SingleFlatMapCompletable(on, mapper);
      }
      return result;
   }
}
