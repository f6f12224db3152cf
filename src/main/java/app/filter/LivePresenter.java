/*
 * This is the live-guide variant of GuideBasePresenter. A click opens the content through the
 * BrowseController and records page, content and navigation analytics with the live EPG referrer.
 * Details for a live program open its channel instead.
 */
package app.filter;

import app.di2.AppComponent;

import navigation.ContentNavigator;

import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.datasources.ContentDataMapper;
import com.symerex.client.connect.core.epg.Channel;
import com.symerex.client.connect.core.log.AppLogger;
import com.symerex.client.connect.core.log.event.payload.ContentInfo;
import com.symerex.client.connect.tv.BrowseController;
import com.symerex.client.connect.tv.TvControllerFragment;
import com.symerex.client.connect.tv.live.LiveTvFragment;

public final class LivePresenter extends GuideBasePresenter {
  public final LiveTvFragment liveScreen;

  public LivePresenter(LiveTvFragment liveScreen, BrowseController navigator, TvControllerFragment context) {
    super(navigator, context);
    this.liveScreen = liveScreen;
  }

  @Override
  public final void onContentClicked(ContentData content) {
    // Page info is copied from the live screen before the content opens.
    AppLogger.getInstance().pageInfo.fillWith(liveScreen.pageInfo);
    ((BrowseController) navigator).openContent(content, null);
    AppLogger.getInstance().contentInfo.updateContentData(content);
    AppLogger.getInstance().navigationInfo.update(content);
    AppLogger.getInstance().contentInfo.ReferrerCategory = ContentInfo.ReferrerCategoryType.LIVE_EPG.getValue();
    AppLogger.getInstance().contentInfo.ReferrerModuleID = "No Module (EPG)";
  }

  @Override
  public final void showContentDetails(ContentData content) {
    // Anything that is not a live program keeps the base behaviour.
    if (!content.isLiveProgram()) {
      super.showContentDetails(content);
      return;
    }
    
    // The app component is cast to reach the EPG repository.
    AppComponent component =
        ((app.di2.AppComponent)
            AppManager.dependencyProvider.component);
    AppComponent repository = component;
    
    // The channel is looked up by the program's channel id. When none is found nothing opens;
    // otherwise the channel is mapped to ContentData and opened as live.
    Channel channel = repository.getEpgRepository().getChannel(content.getChannelId());
    if (channel != null) {
      ContentData data = ContentDataMapper.fromChannel(channel);
      ContentNavigator.open(
          data,
          navigator,
          appContext,
          true);
    }
  }
}
