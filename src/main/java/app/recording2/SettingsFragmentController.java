package app.recording2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.widget.ContentLoadingProgressBar;
import androidx.leanback.widget.ObjectAdapter;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.PresenterSelector;
import androidx.leanback.widget.SinglePresenterSelector;
import androidx.recyclerview.widget.RecyclerView;

import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.recording.RecordingResultCallback;
import com.symerex.client.connect.core.recording.SeriesRecordingTask;
import com.symerex.client.connect.tv.BrowseController;
import com.symerex.client.connect.tv.TvControllerFragment;

import java.util.ArrayList;
import java.util.List;

import app.details.VerticalRowsFragment;
import app.recording.series.RecordingActions;
import app.recording.series.RecordingListPresenter;
import app.recording.series.SeriesRecordingActionHandler;
import app.screens.PlaybackBaseFragment;

/**
 * Base of the two TV series recording details screens (recorded and scheduled episodes of one
 * series): a header with the series title, the edit and record buttons, and the episode rows
 * below it, or a message when there are none. Subclasses load the episodes through
 * {@link #seriesTask} and fill {@link #episodeAdapter}; the status they set before onCreate
 * (1 scheduled, 2 recorded) is the mode its rows ({@link RecordingListPresenter}) are shown in.
 */
public abstract class SettingsFragmentController extends PlaybackBaseFragment {

  /** Set by the subclasses before onCreate: 1 for scheduled, 2 for recorded episodes. */
  public int recordingStatus;
  /** Told of the result of a recording action started from this screen; set before onCreate. */
  public RecordingResultCallback refreshCallback;

  /** The series the screen is about, as it was opened (a program or the series itself). */
  public ContentData cwSeriesRecording;
  public String seriesTitle = "";
  public SeriesRecordingTask seriesTask;
  /** The episodes of the last load; the adapter is rebuilt from them. */
  public List<ContentData> episodes = new ArrayList<>();
  /** Set when the series changed elsewhere: the next resume loads again. */
  public boolean forceReload;
  /** Set once the first answer for the series has arrived. */
  public boolean contentReceived;
  /** Set while the recorded episodes load; cleared when they are bound (app.stats.DispatchRunnable kind 18). */
  public boolean loaded;

  public SeriesRecordingActionHandler recordingActionHandler;
  /** Cancels the series' recordings (the recorded screen's edit button). */
  public RecordingActions cancelRecordingHelper;

  public TextView titleText;
  public TextView messageText;
  public View editButton;
  public View recordButton;
  public View episodeContainer;
  public View actionContainer;
  public View primaryFocusView;
  public View secondaryFocusView;
  public ContentLoadingProgressBar progress;
  public VerticalRowsFragment rowsFragment;
  public final EpisodeAdapter episodeAdapter = new EpisodeAdapter();
  /** The episode rows picked for an action on the series; emptied once the action succeeds. */
  public final List<ContentData> selectedItems = new ArrayList<>();
  public final EpisodeList episodeList = new EpisodeList();

  /** The analytics key of the screen. */
  public abstract String getScreenKey();

  /** The page name the screen is reported under. */
  public abstract String getAnalyticsPageName();

  /** Shows the series title in the header. */
  public abstract void updateTitle();

  @Override public String getTitle() {
    return seriesTitle;
  }

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The series is the content the screen was opened with (setContentData), else the deep
    // link's series id.
    cwSeriesRecording = contentData;
    if (cwSeriesRecording != null && cwSeriesRecording.getSeriesName() != null) {
      seriesTitle = cwSeriesRecording.getSeriesName();
    }
    String seriesId = null;
    if (cwSeriesRecording != null) {
      seriesId = cwSeriesRecording.seriesId;
    } else if (flowAction != null) {
      seriesId = flowAction.getSeriesId();
    }
    if (seriesId != null) {
      seriesTask = new SeriesRecordingTask(seriesId,
          AppManager.dependencies.onDemandProvider.get(),
          AppManager.dependencies.alternateGuideApiProvider.get(),
          AppManager.dependencies.getRecordingManager(),
          AppManager.dependencies.getLocalizedStrings());
      seriesTask.seriesContent = cwSeriesRecording;
    }
    recordingActionHandler = new SeriesRecordingActionHandler(requireContext(), uiInterface,
        controlsInterface);
    cancelRecordingHelper = recordingActionHandler.actions;
    // The episode rows: the recordings list's rows in this screen's mode (1 scheduled, 2 recorded).
    RecordingListPresenter rows = new RecordingListPresenter(uiInterface, controlsInterface, recordingActionHandler, refreshCallback);
    rows.mode = recordingStatus;
    episodeAdapter.setPresenterSelector(new SinglePresenterSelector(rows));
  }

  @Override public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                     Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_series_recording_details, container, false);
    titleText = view.findViewById(R.id.series_details_title);
    messageText = view.findViewById(R.id.series_details_message);
    editButton = view.findViewById(R.id.series_details_edit);
    recordButton = view.findViewById(R.id.series_details_record);
    episodeContainer = view.findViewById(R.id.series_details_episodes);
    actionContainer = view.findViewById(R.id.series_details_actions);
    progress = view.findViewById(R.id.series_details_progress);
    primaryFocusView = recordButton;
    secondaryFocusView = editButton;
    recordButton.setOnClickListener(v -> scheduleRecording());

    rowsFragment = new VerticalRowsFragment();
    rowsFragment.setAdapter(episodeAdapter);
    getChildFragmentManager().beginTransaction()
        .replace(R.id.series_details_episodes, rowsFragment)
        .commit();
    return view;
  }

  @Override public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    updateTitle();
  }

  @Override public void onStart() {
    super.onStart();
    // The rows fragment's grid exists once the child fragments have started with this one.
    episodeList.recyclerView = rowsFragment.gridView;
  }

  @Override public void onDestroyView() {
    episodeList.recyclerView = null;
    super.onDestroyView();
  }

  @Override public void onDestroy() {
    if (recordingActionHandler != null) {
      recordingActionHandler.dispose();
      recordingActionHandler = null;
    }
    super.onDestroy();
  }

  /**
   * Shows the rows when there are episodes, else the message; the record button shows while the
   * series has no series recording, the edit button while it has episodes.
   */
  public void updateEmptyState() {
    progress.hide();
    boolean empty = episodeAdapter.size() == 0;
    showEmptyState(empty);
    editButton.setVisibility(empty ? View.GONE : View.VISIBLE);
    boolean recorded = seriesTask != null && seriesTask.isRecorded();
    recordButton.setVisibility(recorded ? View.GONE : View.VISIBLE);
    updateTitle();
  }

  /** Swaps the episode rows for the message text, or back. */
  public void showEmptyState(boolean empty) {
    progress.hide();
    messageText.setVisibility(empty ? View.VISIBLE : View.GONE);
    episodeContainer.setVisibility(empty ? View.GONE : View.VISIBLE);
  }

  /** Records the whole series on the channels it airs on (the record button). */
  public void scheduleRecording() {
    if (seriesTask != null && seriesTask.seriesContent != null) {
      recordingActionHandler.recordForChannels(seriesTask.seriesContent, false, refreshCallback);
    }
  }

  /** Opens the series recording options (keep, start from, channels) for the whole series. */
  public void openSettings() {
    if (seriesTask != null && seriesTask.seriesContent != null) {
      cancelRecordingHelper.recordSeries(seriesTask.seriesContent, refreshCallback);
    }
  }

  public void showSettings() {
    openSettings();
  }

  /** The retry of the error message loads the series again. */
  public void onRetryClicked() {
    forceReload = true;
    showEmptyState(false);
    progress.show();
    onResume();
  }

  /** The series whose recordings the screen lists. */
  public SeriesRecordingTask getSeriesData() {
    return seriesTask;
  }

  public TvControllerFragment getTvController() {
    return controlsInterface;
  }

  public BrowseController getBrowseController() {
    return uiInterface;
  }

  /** The episode rows, under the name ViewClickHandler kind 15 (its only user) reads them by. */
  public EpisodeAdapter getState() {
    return episodeAdapter;
  }

  /** The id of the recording the screen was opened with, or null (ViewClickHandler kind 15). */
  public String getRecordingId() {
    return cwSeriesRecording != null && cwSeriesRecording.recording != null ? cwSeriesRecording.recording.id : null;
  }

  /** Opens episodes of this screen on the TV browse stack (ViewClickHandler kind 15). */
  public Navigator getNavigator() {
    return new Navigator(uiInterface);
  }

  /**
   * Opens the details of the episode row that holds a given recording. ViewClickHandler kind 15
   * is its only user.
   */
  public static final class Navigator {
    public final BrowseController browseController;

    public Navigator(BrowseController browseController) {
      this.browseController = browseController;
    }

    /** Opens the first ContentData of items whose recording has the id recordingId; nothing else. */
    public void navigateTo(List<Object> items, String recordingId) {
      for (Object item : items) {
        if (item instanceof ContentData && ((ContentData) item).recording != null
            && ((ContentData) item).recording.id != null && ((ContentData) item).recording.id.equals(recordingId)) {
          browseController.openContent((ContentData) item, null);
          return;
        }
      }
    }
  }

  /** The episode rows of the list: a plain list of items shown through one presenter selector. */
  public static final class EpisodeAdapter extends ObjectAdapter {
    public final List<Object> items = new ArrayList<>();

    public EpisodeAdapter() {
      super();
    }

    public EpisodeAdapter(PresenterSelector selector) {
      super(selector);
    }

    public EpisodeAdapter(Presenter presenter) {
      super(presenter);
    }

    @Override public int size() {
      return items.size();
    }

    @Override public Object get(int position) {
      return items.get(position);
    }

    public void add(Object item) {
      items.add(item);
      notifyItemRangeInserted(items.size() - 1, 1);
    }

    public void clear() {
      int count = items.size();
      if (count == 0) {
        return;
      }
      items.clear();
      notifyItemRangeRemoved(0, count);
    }
  }

  /** The list that shows the episode rows; its grid is there while the screen is started. */
  public static final class EpisodeList {
    public RecyclerView recyclerView;
  }
}
