/*
 * Factory for the Single behind a parental PIN prompt. It keeps the host and view state that
 * ParentalPinCallback later reads, and wraps a StatsSubscriber with kind 4, itself and the reason
 * as the SingleCreate source. The activity argument is not used here.
 */
package app.playback5;

import android.app.Activity;

import app.content2.PlaybackFactory;
import app.stats.StatsSubscriber;
import com.symerex.client.connect.tv.BrowseController;
import com.symerex.client.connect.tv.TvControllerFragment;

import io.reactivex.rxjava3.internal.operators.single.SingleCreate;

public final class PinDialogProvider implements PlaybackFactory {
   public final BrowseController host;
   public final TvControllerFragment viewState;

   public PinDialogProvider(TvControllerFragment viewState, BrowseController host) {
      // The constructor takes viewState first and host second, the reverse of the field order.
      this.host = host;
      this.viewState = viewState;
   }

   @Override
   public final SingleCreate createSingle(Activity activity, String reason) {
      // The provider passes itself, so whatever the subscriber builds can reach host and
      // viewState.
      StatsSubscriber subscriber = new StatsSubscriber(4, this, reason);
      return new SingleCreate<>(subscriber);
   }
}
