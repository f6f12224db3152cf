/*
 * Handles a click on a channel content card. It first writes the click's origin into the shared
 * navigation, content and referrer info on AppLogger. It then either starts playback or opens a
 * details deep link. Those AppLogger objects are singletons that onClick overwrites on every
 * click.
 */
package app.ui2;

import app.analytics.NavigationContext;
import app.binders.CardBinder;
import app.deeplink2.DeepLinkBuilder;
import app.di2.AppComponent;

import android.app.Activity;
import android.view.View;

import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.epg.Channel;
import com.symerex.client.connect.core.log.AppLogger;
import com.symerex.client.connect.core.log.event.payload.ContentInfo;
import com.symerex.client.connect.core.log.event.payload.NavigationInfo;
import com.symerex.client.connect.core.log.event.payload.ReferrerInfo;
import com.symerex.client.connect.mobile.playback.PlaybackFlow;

public final class ContentClickListener implements View.OnClickListener {
   public final Activity activity;
   public final ChannelContent channel;
   public final ClickHandler parent;
   public final ClickHandler.Listener position;
   public final CardBinder logger;
   public final ContentData content;

   public ContentClickListener(ClickHandler parent, ContentData content, CardBinder logger, ClickHandler.Listener position, ChannelContent channel, Activity activity) {
      this.parent = parent;
      this.content = content;
      this.logger = logger;
      this.position = position;
      this.channel = channel;
      this.activity = activity;
   }

   @Override
   public final void onClick(View view) {
      // The row position is read at click time, not at construction, and is stored below as the
      // referrer row position string.
      int rowPosition = this.position.T();
      NavigationContext navigationContext = new NavigationContext();
      CardBinder binder = this.logger;
      // The navigation context is filled from the card binder and then from its holder binder;
      // each step is skipped when its binder is null.
      if (binder != null) {
         binder.applyTo(navigationContext);
         CardBinder holder = (CardBinder)binder.holder;
         if (holder != null) {
            navigationContext = holder.applyTo(navigationContext);
         }
      }

      NavigationInfo navigationInfo = AppLogger.getInstance().navigationInfo;
      ContentData content = this.content;
      navigationInfo.update(content, navigationContext);
      AppLogger.getInstance().contentInfo.update(content, "");
      ReferrerInfo referrerInfo = AppLogger.getInstance().referrerInfo;
      referrerInfo.ReferrerCategory = ContentInfo.ReferrerCategoryType.IN_APP.getValue();
      referrerInfo.ReferrerRowPosition = String.valueOf(rowPosition);
      // The referrer title comes from the channel of this.content's program, so
      // content.programInfo must be non-null. When the repository finds no such channel, the title
      // keeps its previous value.
      Channel channel = ((AppComponent)AppManager.dependencies.component).getEpgRepository().findChannel(content.programInfo.channel_id);
      if (channel != null) {
         referrerInfo.ReferrerSourceTitle = channel.name;
      }

      ChannelContent channelContent = this.channel;
      boolean playable = channelContent.content.isPlayable();
      ContentData target = channelContent.content;
      Activity activity = this.activity;
      // Playback and details both use the ChannelContent's content, not this.content. For
      // non-playable content, a content-details link is built and passed with the activity to
      // d_2.F.
      if (playable) {
         PlaybackFlow.start(activity, target, null, true);
      } else {
         io.reactivex.rxjava3.internal.util.d_2.F(activity, DeepLinkBuilder.buildContentDetailsLink(target, null, false));
      }
   }
}
