/*
 * Presents channel entries in a browse row, with one flag switching all of its behaviour. When
 * hideRow is set, the row container is hidden and isHidden reports true; otherwise binding goes to
 * the base presenter. Accessibility descriptions are built by joining item fields with ":"
 * separators. A click can first run a parental rating check, which shows an alert when blocked;
 * otherwise hideRow chooses between starting playback from the beginning and opening the content
 * through ContentNavigator.
 */
package app.playback5;

import android.view.View;

import alert.AlertBuilder;
import alert.SimpleAlert;
import app.browse.CallbackDispatcher;
import app.disk.LocalizedStrings;
import app.errors2.RequestTag;
import app.hpt.click.ContentItem;
import app.hpt.click.ContentPresenter;
import app.hpt.click.ContentViewHolder;
import navigation.ContentNavigator;
import navigation.PlaybackRequest;
import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.ui.ToastHelper;
import com.symerex.client.connect.core.util.ClientUtils;
import com.symerex.client.connect.tv.BrowseController;
import com.symerex.client.connect.tv.TvControllerFragment;
import com.symerex.client.util.StringUtils;

public final class ChannelItemPresenter extends ContentPresenter {
   public final BrowseController activity;
   public final TvControllerFragment listener;
   /**
    * This one flag drives three things: the hidden container in bindContent, the isHidden result
    * and the branch taken in onItemClick.
    */
   public final boolean hideRow;

   public ChannelItemPresenter(BrowseController activity, TvControllerFragment listener, boolean hideRow) {
      this.activity = activity;
      this.listener = listener;
      this.hideRow = hideRow;
   }

   @Override
   public final void bindContent(ContentViewHolder holder, ContentData content) {
      // When hidden, the base binding is skipped entirely, so none of the item views are filled.
      if (this.hideRow) {
         holder.getContainerView().setVisibility(View.GONE);
      } else {
         super.bindContent(holder, content);
      }
   }

   @Override
   public final void bindDescriptions(ContentViewHolder holder, ContentItem item) {
      View view = holder.getContentView();
      LocalizedStrings strings = this.strings;
      String label = strings.resolveString(2132017228);
      String extra = item.extra;
      // The label resolved above is joined directly before the duration with no ":" between them,
      // so it reads as a prefix of the duration value.
      view.setContentDescription(StringUtils.join(item.title, ":", item.subtitle, ":", item.date, ":", item.time, ":",
            label, item.duration, ":", extra));
      // Subscribed items get a prefix only when ClientUtils.isShowUnsubscribedContent() is true
      // and an empty string otherwise; unsubscribed items always get a prefix, taken from a
      // different string resource.
      String prefix = item.subscribed ? ClientUtils.isShowUnsubscribedContent() ? strings.resolveString(2132018968) : ""
            : strings.resolveString(2132018970);
      // This reuses the content view's description set just above, so it must run after that line;
      // items that are not playable get one more resolved string appended.
      holder.getSubtitleView().setContentDescription(StringUtils.join(prefix, strings.resolveString(2132018478),
            holder.getContentView().getContentDescription(), !item.playable ? strings.resolveString(2132018501) : ""));
   }

   @Override
   public final boolean isHidden() {
      return this.hideRow;
   }

   @Override
   public final void onItemClick(ContentData content, boolean checkLock) {
      // Passing checkLock as false skips the parental rating check altogether and goes straight to
      // navigation.
      if (checkLock && ClientUtils.isBlockedByParentalRating(com.symerex.client.connect.core.AppManager.dependencies.getClientConfig(), content, com.symerex.client.connect.core.AppManager.dependencies.getProfileManager())) {
         AlertBuilder builder = new SimpleAlert.SimpleAlertBuilder();
         builder.titleId = 2132018720;
         // The alert code comes from a RequestTag for "MED" with sequence 29, turned into a key by
         // buildKey.
         RequestTag tag = new RequestTag("MED");
         tag.sequence = 29;
         builder.code = tag.buildKey();
         builder.positiveButtonId = 2132018496;
         builder.cancelable = true;
         // The positive button is routed through a CallbackDispatcher bound to this presenter with
         // selector 23.
         builder.positiveListener = new CallbackDispatcher(this, 23);
         builder.show();
      } else {
         boolean hideRow = this.hideRow;
         TvControllerFragment listener = this.listener;
         BrowseController activity = this.activity;
         // For hidden-row items, playability is checked before navigating; an unplayable item only
         // shows a long toast and nothing opens.
         if (hideRow) {
            if (!com.symerex.client.connect.core.media.MediaPlaybackHelper.INSTANCE.isPlayable(content)) {
               ToastHelper.show(activity.activity, this.strings.resolveString(2132017347), ToastHelper.Duration.LONG);
            } else {
               PlaybackRequest request = new PlaybackRequest(content);
               // Playback is forced to start at the beginning instead of resuming.
               request.startFromBeginning = true;
               ContentNavigator.openRequest(request, activity, listener);
            }
         } else {
            // Visible-row items open through the generic content path, with the final flag always
            // true.
            ContentNavigator.openContent(content, activity, listener, true);
         }
      }
   }
}
