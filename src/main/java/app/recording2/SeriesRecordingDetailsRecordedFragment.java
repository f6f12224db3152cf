/*
 * The recorded-episodes screen of a series. loadDetails runs seriesTask.syncRecordings on the io
 * scheduler and delivers the outcome on the main thread. At most one such load is held in
 * seriesObserver, which is disposed before each new load and in onDestroyView. onResume either
 * rebinds what is already loaded or starts a fresh load. bindContent rebuilds the episode list,
 * marks the row whose recording id matches selectedContentId and scrolls to it after layout, or
 * shows a deleted-series message when there are no episodes. onCreate sets recordingStatus and
 * refreshCallback before the base class's onCreate runs.
 */
package app.recording2;

import alert.ClickDispatcher;
import app.disk.LocalizedStrings;
import app.handlers.FragmentErrorHandler;
import app.sidesheet.DeferredAction;
import app.tv.filter.ContentItem;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.log.AppLogger;
import com.symerex.client.connect.core.profile.CallbackAdapter;
import com.symerex.client.connect.core.util.ImmutableMap;
import com.symerex.client.connect.core.util.TimeFormatter;
import com.symerex.client.connect.mobile.DispatchingCallback;
import com.symerex.client.util.StringUtils;

import app.scheduler.AndroidSchedulers;
import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.internal.disposables.DisposableHelper;
import io.reactivex.rxjava3.internal.observers.CallbackCompletableObserver;
import io.reactivex.rxjava3.schedulers.Schedulers;

public class SeriesRecordingDetailsRecordedFragment extends SettingsFragmentController implements content.ContentSearchFragment {

  public static final int DEFAULT_INDEX = 0;

  /**
   * Handed to the base class as refreshCallback in onCreate.
   */
  public final DispatchingCallback refreshAction = new DispatchingCallback(this, 17);

  public String selectedContentId;

  /** The recording a row's action answered for (DispatchingCallback kind 17): selected when the details load again. */
  @Override public String getQuery() { return selectedContentId; }
  @Override public void setQuery(String id) { selectedContentId = id; }
  /**
   * The id stored by setQuery only takes effect in bindContent, after this reload completes.
   */
  @Override public void search() { loadDetails(); }
  /**
   * The one load in flight, or null; replaced on each loadDetails call.
   */
  public CallbackCompletableObserver seriesObserver;

  public SeriesRecordingDetailsRecordedFragment() {
  }

  /**
   * Loads the recording details when the fragment is opened from a deeplink.
   */
  @Override public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                    Bundle savedInstanceState) {
    View v = super.onCreateView(inflater, container, savedInstanceState);

    // A deeplink starts a load only when it carries a non-empty series id. Otherwise a warning is
    // logged and no load starts here.
    if (flowAction != null) {
      if (StringUtils.isEmpty(flowAction.getSeriesId())) {
        AppLogger.get().warn("b", "series id in deeplink is not valid : {}", flowAction.params);
      } else {
        loadDetails();
      }
    }

    return v;
  }

  @Override
  public void onRetryClicked() {
    loadDetails();
  }

  @Override public void onResume() {
    super.onResume();

    // With forceReload false and seriesTask null or already loaded, the cached episodes are
    // rebound. For example, when seriesTask.contentLoaded is false, or forceReload is true, a full
    // reload runs instead.
    if (!forceReload && (seriesTask == null || seriesTask.contentLoaded)) {
      bindContent();
    } else {
      loadDetails();
    }
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();

    // Dispose existing update task
    if (seriesObserver != null) {
      // Disposing stops a pending load from delivering its callbacks once the view is gone;
      // nulling the field keeps a later dispose from running twice.
      DisposableHelper.dispose(seriesObserver);
      seriesObserver = null;
    }
  }

  public void bindContent() {

    if (StringUtils.isNotEmptyCollection(episodes)) {
      // The adapter is cleared first, so rebinding on each resume doesn't append duplicate rows.
      episodeAdapter.clear();

      // Selected episode in the list
      ContentItem selectedItem = null;

      for (ContentData currData : episodes) {

        // A null selectedContentId matches no row. If several rows match, the last one becomes
        // selectedItem.
        if (currData.recording.id.equals(selectedContentId)) {
          selectedItem = new ContentItem(currData);
          episodeAdapter.add(selectedItem);
        } else {
          episodeAdapter.add(new ContentItem(currData));
        }
      }

      super.updateEmptyState();

      // If an editor is available, show the editor options
      editButton.setVisibility(StringUtils.isNotEmptyCollection(seriesTask.getEditors()) ? View.VISIBLE : View.GONE);
      // Focus only moves right onto the edit button when it is visible, so a hidden button never
      // captures focus.
      if (editButton.getVisibility() == View.VISIBLE && primaryFocusView != null) {
        primaryFocusView.setNextFocusRightId(editButton.getId());
      }
      if (editButton.getVisibility() == View.VISIBLE && secondaryFocusView != null) {
        secondaryFocusView.setNextFocusRightId(editButton.getId());
      }

      editButton.setOnClickListener(new ClickDispatcher(this, 13));

      if (selectedItem != null) {
        // The scroll is posted rather than done now, so it runs on a later main-thread pass after
        // the adapter changes above. An index of -1 means the item is missing and nothing is
        // posted.
        int selectedIndex = episodeAdapter.items.indexOf(selectedItem);
        if (selectedIndex != -1) {
          episodeList.recyclerView.post(new DeferredAction(this, selectedIndex, 2));
        }
      }
    } else {
      // Reached when episodes is null or empty. The list and action areas are hidden, and the
      // message names seriesTitle.
      episodeAdapter.clear();

      messageText.setText(AppManager.dependencyProvider.getLocalizedStrings().formatWithReplacements(R.string.br_deleted_series,
          ImmutableMap.of(seriesTitle, "{SERIES_TITLE}")));

      showEmptyState(true);
      episodeContainer.setVisibility(View.GONE);
      actionContainer.setVisibility(View.GONE);
      if(AppManager.dependencies.getAccessibilityHelper().isTalkBackEnabled()) {
        TimeFormatter.announce(messageText);
      }
    }
  }

  /**
   * Starts loading the recording details.
   */
  public void loadDetails() {

    // Cancel existing update task
    if (seriesObserver != null) {
      // The earlier load is dropped first, so only the latest load's callbacks reach the screen.
      DisposableHelper.dispose(seriesObserver);
      seriesObserver = null;
    }

    progress.show();

    // The sync runs on the io scheduler and its result is delivered on the main thread, where the
    // callbacks may touch views.
    Completable completable = seriesTask.syncRecordings()
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread());

    FragmentErrorHandler errorHandler = new FragmentErrorHandler(this, 18);

    // The cast holds because RxJava's two-callback Completable.subscribe returns a
    // CallbackCompletableObserver.
    seriesObserver = (CallbackCompletableObserver) completable.subscribe(new CallbackAdapter(this, 14), errorHandler);

  }

  @Override public String getScreenKey() {
    return "b";
  }

  @Override public String getAnalyticsPageName() {
    return "Series Recording Details/Recorded";
  }

  @Override
  public boolean onKeyDown(KeyEvent event) {
    // Back cancels any pending recording action before the base class handles the key.
    if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
      if (recordingActionHandler != null) {
        recordingActionHandler.cancel();
      }
    }
    return super.onKeyDown(event);
  }


  @Override
  public void onCreate(Bundle savedInstanceState) {
    // Both fields are set before super.onCreate, so the base class's onCreate already sees them.
    recordingStatus = 2;
    refreshCallback = refreshAction;
    super.onCreate(savedInstanceState);
  }

  @Override
  public void updateTitle() {
    // Skipped until seriesTask exists. The content description appends the dialog accessibility
    // string to the title.
    if (seriesTask != null) {
      LocalizedStrings strings = AppManager.dependencyProvider.getLocalizedStrings();
      String title = strings.formatWithReplacements(R.string.selected_series_recorded_name,
          ImmutableMap.of(seriesTitle, "{SERIES_TITLE}"));
      titleText.setText(title);
      titleText.setContentDescription(StringUtils.concat(title, strings.resolveString(R.string.a11y_dialog)));
    }
  }

}
