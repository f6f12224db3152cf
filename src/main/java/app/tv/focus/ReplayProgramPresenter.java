/*
 * Binds replay program tiles in a leanback row: it creates ProgramTileView holders and then, on
 * bind, loads a landscape image, fills the time, title, detail and subtitle texts, and sets badges
 * and the content description. Badge binding yields a Disposable stored on the tile's BadgeView.
 * updateBadge disposes the old Disposable before binding again, and unbind disposes it, so a
 * reused tile keeps at most one badge subscription. When actionHandler is set, key handling is
 * attached with a mode-0 CardBindingCallback that calls updateBadge after a successful recording
 * result.
 */
package app.tv.focus;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.leanback.widget.Presenter;
import app.recording.series.RecordKeyController;

import app.di2.AppComponent;
import app.rows.ToggleListener;


import badge.BadgeBinder;

import com.facebook.drawee.view.SimpleDraweeView;
import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.SwitchingCallback;
import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.epg.Channel;
import com.symerex.client.connect.core.presenters.BadgeView;
import com.symerex.client.connect.core.util.ClientUtils;
import com.symerex.client.connect.core.util.FrescoImage;
import com.symerex.client.connect.core.util.ImageTextListener;
import com.symerex.client.connect.core.util.TimeFormatter;
import com.symerex.client.connect.core.util.UserPreferenceUtils;
import com.symerex.client.connect.core.util.metadata.TemplateFormatter;
import com.symerex.client.connect.tv.live.presenters.ProgramTileView;
import com.symerex.client.rest.data.ProgramData;
import com.symerex.client.util.StringUtils;

import java.util.List;

public final class ReplayProgramPresenter extends Presenter {

  /**
   * Optional, because when it is null no key handler is attached to tiles.
   */
  public RecordKeyController actionHandler;
  /**
   * Applied only when a holder is created, so later changes affect only tiles created afterwards.
   */
  public int visibility;
  /**
   * Must be non-null before binding, because updateBadge calls it on every bind.
   */
  public BadgeBinder badgeUpdater;
  /**
   * Compared case-insensitively with categoryFilter, and when it matches the channel name prefixes
   * the time range.
   */
  public String filter;

  @Override
  public final void onBindViewHolder(Presenter.ViewHolder viewHolder, Object obj) {
    TileViewHolder tileViewHolder = (TileViewHolder) viewHolder;
    ContentData contentData = (ContentData) obj;
    String str = "";
    ProgramTileView programTileView = (ProgramTileView) viewHolder.view;
    TextView textView = tileViewHolder.titleText;
    // 0 is View.VISIBLE, so a reused holder starts each bind with its title shown.
    textView.setVisibility(0);
    View view = tileViewHolder.view;
    if (view instanceof ToggleListener) {
      ((ToggleListener) view).start();
    }
    FrescoImage.Builder builder = new FrescoImage.Builder(tileViewHolder.imageView);
    builder.imageType = "replay_landscape_card";
    builder.source(UserPreferenceUtils.getImage(contentData));
    builder.placeholders(2131167113, 2131167101);
    builder.aspect = FrescoImage.ImageAspect.LANDSCAPE;
    builder.listener = new ImageTextListener(textView, false);
    builder.load();
    ProgramData programData = contentData.program;
    // Both times are multiplied by 1000 before formatting, so a stored value of 90 is passed as
    // 90000.
    long startTime = programData.start_time;
    long endTime = programData.end_time;
    if ("categoryFilter".equalsIgnoreCase(this.filter)) {
      // The channel is looked up only under the category filter, and a missing channel leaves the
      // prefix empty.
      Channel channel = ((AppComponent) AppManager.dependencyProvider.component).getEpgRepository()
          .getChannel(contentData.program.channel_id);
      if (channel != null) {
        StringBuilder sb = new StringBuilder();
        str = SwitchingCallback.appendAndGet(channel.name, " ", sb);
      }
    }
    String timeRange = new StringBuilder(str).append(TimeFormatter.formatRange(startTime * 1000, endTime * 1000)).toString();
    TextView timeText = tileViewHolder.timeText;
    timeText.setText(timeRange);
    List<String> categories = contentData.getCategories();
    TextView detailText = tileViewHolder.detailText;
    String spokenDetail = null;
    // Tiles whose categories include movies show the program name and year. All others, including
    // tiles with no categories, show the title and season and episode text. str is reused below as
    // the subtitle base, which drops the channel prefix already used in the time text.
    if (categories == null || !contentData.getCategories().contains("movies")) {
      textView.setText(contentData.getTitle());
      detailText.setText(
          TemplateFormatter.format(contentData, "{season_and_episode} - {title}"));
      str = contentData.getTitle();
      spokenDetail = TemplateFormatter.format(contentData, "{season_and_episode_accessibility} - {title}");
    } else {
      textView.setText(contentData.program.name);
      detailText.setText(contentData.program.year);
      str = contentData.program.name;
      spokenDetail = TemplateFormatter.format(contentData, "{year}");
    }
    String subtitle = new StringBuilder(str).append(ClientUtils.getLangCodeSuffix(contentData)).toString();
    TextView subtitleText = tileViewHolder.subtitleText;
    subtitleText.setText(subtitle);
    // Replaces any badge subscription left from an earlier bind of this holder.
    updateBadge(contentData, viewHolder);
    ProgramTileView tileView = (ProgramTileView) view;
    RecordKeyController handler = this.actionHandler;
    if (handler != null) {
      // Mode 0 makes the callback call updateBadge on this presenter when the recording result
      // succeeds.
      handler.attachKeyHandler(tileView, contentData,
          new CardBindingCallback(this, contentData, tileViewHolder, 0));
    }
    // With accessibility on, the description joins the subtitle, the spoken detail and the time
    // text, with each dash replaced by a resource string. Otherwise the program description is
    // used.
    if (AppManager.dependencyProvider.getAccessibility().isEnabled()) {
      String charSequence = timeText.getText().toString();
      String separator = AppManager.dependencies.getResourceProvider().getString(2132017267);
      String replace = charSequence.replace("-", separator);
      view.setContentDescription(
          StringUtils.format("{}", subtitleText.getText().toString(), spokenDetail, replace));
    } else {
      view.setContentDescription(contentData.program.description);
    }
  }

  @Override
  public final Presenter.ViewHolder onCreateViewHolder(ViewGroup viewGroup) {
    TileViewHolder tileViewHolder = new TileViewHolder(new ProgramTileView(viewGroup.getContext()));
    tileViewHolder.overlay.setVisibility(this.visibility);
    View view = tileViewHolder.view;
    // Each new tile gets its own focus handler tied to this presenter and holder.
    view.setOnFocusChangeListener(new FocusChangeHandler(this, tileViewHolder, 0));
    return tileViewHolder;
  }

  @Override
  public final void onUnbindViewHolder(Presenter.ViewHolder viewHolder) {
    // Disposing on unbind stops badge updates from reaching a view that may be rebound to other
    // content.
    BadgeView badgeView = ((ProgramTileView) viewHolder.view).getBadgeView();
    io.reactivex.rxjava3.disposables.Disposable disposable = badgeView.getBadgeUpdateDisposable();
    if (disposable != null) {
      disposable.dispose();
    }
    // Clearing the reference leaves no stale subscription for the next bind to dispose.
    badgeView.setBadgeUpdateDisposable(null);
  }

  /**
   * Disposes the tile's current badge subscription, then binds badges and the progress bar for
   * contentData and stores the new Disposable on the BadgeView.
   */
  public final void updateBadge(ContentData contentData, Presenter.ViewHolder viewHolder) {
    BadgeView badgeView = ((ProgramTileView) viewHolder.view).getBadgeView();
    TileViewHolder tileViewHolder = (TileViewHolder) viewHolder;
    io.reactivex.rxjava3.disposables.Disposable previous = badgeView.getBadgeUpdateDisposable();
    if (previous != null) {
      previous.dispose();
    }
    BadgeBinder badgeBinder = this.badgeUpdater;
    View view = viewHolder.view;
    badgeView.setBadgeUpdateDisposable(badgeBinder.bindBadges(badgeView, tileViewHolder.progressBar, contentData, false, view, false, false, true));
  }

  /**
   * Looks up child views once at creation, so binds reuse these references. As a non-static inner
   * class, each holder also keeps a reference to its presenter.
   */
  public final class TileViewHolder extends Presenter.ViewHolder {

    public final ViewGroup overlay;
    public final SimpleDraweeView imageView;
    public final TextView subtitleText;
    public final TextView detailText;
    public final TextView timeText;
    public final TextView titleText;
    public final ProgressBar progressBar;

    public TileViewHolder(ProgramTileView programTileView) {
      super(programTileView);
      this.overlay = (ViewGroup) programTileView.findViewById(2131427569);
      this.imageView = (SimpleDraweeView) programTileView.findViewById(2131427655);
      this.subtitleText = (TextView) programTileView.findViewById(2131428708);
      this.detailText = (TextView) programTileView.findViewById(2131428547);
      this.timeText = (TextView) programTileView.findViewById(2131427441);
      this.titleText = (TextView) programTileView.findViewById(2131428053);
      this.progressBar = (ProgressBar) programTileView.findViewById(2131428494);
    }
  }
}
