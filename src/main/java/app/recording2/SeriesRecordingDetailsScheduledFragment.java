/*
 * The scheduled-recordings screen of a series. loadDetails calls seriesTask.refreshRecordings and
 * observes the result on the main thread. The single subscription is kept in seriesObserver, which
 * is disposed before each new load and in onDestroy. onResume refreshes the empty state once
 * content is loaded, and reloads when there are no episodes or forceReload is set. onCreate
 * installs refreshListener as the base class's refreshCallback, and scheduleRecording either shows
 * an error alert or records through recordingActionHandler.
 */
package app.recording2;

import app.dispatch4.DispatchRunnable;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.log.AppLogger;
import com.symerex.client.connect.core.util.AlertHelper;
import com.symerex.client.connect.core.util.ClientUtils;
import com.symerex.client.connect.core.util.ImmutableMap;
import com.symerex.client.connect.mobile.DispatchingCallback;
import com.symerex.client.connect.mobile.login.CallbackDispatcher;
import com.symerex.client.util.StringUtils;

import app.scheduler.AndroidSchedulers;
import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.internal.disposables.DisposableHelper;
import io.reactivex.rxjava3.internal.observers.CallbackCompletableObserver;

public class SeriesRecordingDetailsScheduledFragment extends SettingsFragmentController implements content.ContentListFragment {

  public static final int DEFAULT_INDEX = 0;

  /**
   * Built in the constructor, then installed as refreshCallback in onCreate.
   */
  public final CallbackDispatcher refreshListener;


  public CallbackCompletableObserver seriesObserver;

  @Override public androidx.core.widget.ContentLoadingProgressBar getProgressView() { return progress; }

  public SeriesRecordingDetailsScheduledFragment() {
    AppManager.dependencyProvider.getLocalizedStrings();
    refreshListener = new CallbackDispatcher(this, 7);
  }

  @Override
  public void updateEmptyState() {
    super.updateEmptyState();
    // The edit and record buttons are hidden on every call, whether or not episodes exist. Focus
    // moves to primaryFocusView only when the list has zero items.
    editButton.setVisibility(View.GONE);
    recordButton.setVisibility(View.GONE);
    if (episodeAdapter.items.size() == 0) {
      primaryFocusView.requestFocus();
    }
  }


  @Override
  public void scheduleRecording() {
    // When hasActiveSession() returns true, only an error alert is shown. Otherwise
    // recordForChannels gets the series content and refreshCallback.
    if (ClientUtils.hasActiveSession()) {
      AlertHelper.showErrorAlert();
    } else {
      recordingActionHandler.recordForChannels(seriesTask.seriesContent, false, refreshCallback);
    }
  }

  /**
   * Loads the recording details when the fragment is opened from a deeplink.
   */
  @Override public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                     Bundle savedInstanceState) {
    View v = super.onCreateView(inflater, container, savedInstanceState);

    // A deeplink loads only with a non-empty series id; otherwise it logs a warning.
    if (flowAction != null) {
      if (StringUtils.isEmpty(flowAction.getSeriesId())) {
        AppLogger.get().warn("d", "series id in deeplink is not valid : {}", flowAction.params);
      } else {
        loadDetails();
      }
    }
    return v;
  }

  @Override public void onResume() {
    super.onResume();

    // The two checks are independent. For example, with content loaded but episodes empty, the
    // empty state is updated first and then a reload starts.
    if (seriesTask.contentLoaded) {
      updateEmptyState();
    }

    if (StringUtils.isEmptyCollection(episodes) || forceReload) {
      loadDetails();
    }
  }

  @Override public void onDestroy() {
    // Dispose existing update task
    if (seriesObserver != null) {
      // The subscription is released here in onDestroy rather than in onDestroyView.
      DisposableHelper.dispose(seriesObserver);
      seriesObserver = null;
    }

    super.onDestroy();
  }

  @Override public void updateTitle() {
    if (seriesTask != null) {
      titleText.setText(AppManager.dependencyProvider.getLocalizedStrings().formatWithReplacements(R.string.selected_series_scheduled_name,
          ImmutableMap.of(seriesTitle, "{SERIES_TITLE}")));
    }
  }


  /**
   * Starts loading the recording details.
   */
  public void loadDetails() {

    // Cancel existing update task
    if (seriesObserver != null) {
      // Disposing the previous load ensures only the newest one completes into the screen.
      DisposableHelper.dispose(seriesObserver);
      seriesObserver = null;
    }

    progress.show();

    // No subscribeOn is applied here, unlike on the recorded screen; only delivery is moved to the
    // main thread.
    Completable completable = seriesTask.refreshRecordings()
        .observeOn(AndroidSchedulers.mainThread());
    DispatchRunnable onLoaded = new DispatchRunnable(this, 16);
    seriesObserver = (CallbackCompletableObserver) completable.subscribe(onLoaded, new DispatchingCallback(this, 18));

  }

  @Override public String getScreenKey() {
    return "d";
  }

  @Override public String getAnalyticsPageName() {
    return "Series Recording Details/Scheduled";
  }


  @Override
  public boolean onKeyDown(KeyEvent event) {
    if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
      // Back cancels any pending recording action before the base class handles the key.
      if (recordingActionHandler != null) {
        recordingActionHandler.cancel();
      }
    }
    return super.onKeyDown(event);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // Set before super.onCreate, so the base class reads this status and the callback during its
    // own onCreate.
    recordingStatus = 1;
    refreshCallback = refreshListener;
    super.onCreate(savedInstanceState);
  }

  /** The series whose scheduled recordings this screen lists (read by the refresh callback). */
  public com.symerex.client.connect.core.recording.SeriesRecordingTask getSeriesInfo() {
    return seriesTask;
  }

  /** Loads the series' recordings again, as {@link #loadDetails()} does. */
  public void refreshRecordings() {
    loadDetails();
  }
}
