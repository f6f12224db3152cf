/*
 * Manages recordings on a grid whose adapter always keeps a recording-meter row at index 0, with
 * the selected tab's rows below it. onViewCreated attaches a VerticalRowsFragment, creates
 * optionsPresenter, builds the adapter through setupAdapter, may preselect a tab from the flow
 * action, and registers observers on the view model's live data. loadTab rebuilds the rows below
 * the meter from the view model's current values, and updateEmptyState shows the empty message
 * whenever only the meter row is left. The selected tab in recordingsPresenter decides which rows
 * are built, which message and selector show, and where a click leads.
 */
package app.recording.series;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.leanback.widget.BaseGridView;
import androidx.leanback.widget.OnChildViewHolderSelectedListener;
import androidx.leanback.widget.BaseOnItemViewClickedListener;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.BaseOnItemViewSelectedListener;
import androidx.leanback.widget.ClassPresenterSelector;
import androidx.recyclerview.widget.RecyclerView;

import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.SwitchingCallback;
import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.datasources.ContentDataMapper;
import com.symerex.client.connect.core.flow.FlowAction;
import com.symerex.client.connect.core.log.AppLogger;
import com.symerex.client.connect.core.log.event.screen.ViewedScreenEvent;
import com.symerex.client.connect.core.models.LoadingStatus;
import com.symerex.client.connect.core.recording.ManageRecordingsViewModel;
import com.symerex.client.connect.core.recording.RecordingManager;
import com.symerex.client.connect.core.recording.RecordingUtils;
import com.symerex.client.connect.core.recording.SoftDeleteTimeComparator;
import com.symerex.client.connect.core.util.CallbackAdapter;
import com.symerex.client.connect.core.util.ClientUtils;
import com.symerex.client.connect.mobile.DispatchingCallback;
import com.symerex.client.connect.mobile.MainObserver;
import com.symerex.client.connect.mobile.recordings.RecordingUsageSummaryHelper;
import com.symerex.client.util.StringUtils;

import app.details.VerticalRowsFragment;
import app.disk.LocalizedStrings;
import app.dispatch2.ActionRunnable;
import app.epg.ProfileDataStore;
import app.movies.MovieRecordingDetailsFragment;
import app.profile.TaskRunnable;
import app.recordings.tabs.RecordedMoviesTab;
import app.recordings.tabs.RecordedSeriesTab;
import app.recordings.tabs.ScheduledEpisodesTab;
import app.recordings.tabs.ScheduledMoviesTab;
import app.recordings.tabs.ScheduledSeriesTab;
import app.rows.RowUtils;
import app.screens.PlaybackBaseFragment;
import app.tv.filter.AdapterConfig;
import app.tv.filter.AdapterConfigBuilder;
import app.tv.filter.ContentItem;
import app.tv.filter.ContentRowItem;
import app.tv.filter.DeletedContentItem;
import app.tv.filter.InlineRowPresenter;
import app.tv.filter.LabelItem;
import app.tv.filter.RowPresenterWrapper;
import app.tv.filter.SavedContentItem;
import app.ui.util.ScrollUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

/**
 * Displays a grid with recording information on it.
 * Tabs are identified by index: 1 recorded, 2 scheduled, 3 saved, 4 deleted.
 */
public class ManageRecordingsFragment2 extends PlaybackBaseFragment implements BaseOnItemViewSelectedListener, BaseOnItemViewClickedListener, cdvr.ReplayCdvrRecordingsListFragment {

    public static final int DEFAULT_TAB = 0;

    /**
     * Holds the selected tab index that loadTab, updateEmptyState, onItemClicked and onItemSelected read. The meter row
     * built in setupAdapter gets this same instance.
     */
    public final RecordingsTabState recordingsPresenter = new RecordingsTabState(
        AppManager.dependencies.getProfileManager(),
        new RecordingUsageSummaryHelper(Objects.requireNonNull(RecordingManager.INSTANCE),
            RecordingManager.recordingStorage.getRecordingLimits()),
        new NoOpCallback()
    );

    /**
     * Used by onKeyUp to jump the grid to its first or last row on page up and page down.
     */
    public final ScrollUtils keyScroller = new ScrollUtils();
    /**
     * Set once in onViewCreated, either to a new instance or to the one the child fragment manager
     * already holds under the tag; onResume, onItemClicked, onItemSelected and onKeyUp read it.
     */
    public VerticalRowsFragment gridFragment;

    /**
     * Both empty-state views are found in onCreateView; updateEmptyState shows them and
     * hideEmptyViews hides them, so neither method may run before the view exists.
     */
    public TextView emptyTitleView;
    public TextView emptySubtitleView;

    /**
     * Created in onViewCreated before setupAdapter, which hands it to every
     * RecordingListPresenter; onDestroy disposes it only if it was created.
     */
    public RecordingProvider optionsPresenter;

    /**
     * Obtained in onCreate with this fragment as the ViewModelProvider owner, so the same instance
     * comes back for this fragment across configuration changes; it must exist before
     * onViewCreated attaches observers.
     */
    public ManageRecordingsViewModel recordingsViewModel;

    /** The Saved rows' callback (DispatchingCallback kind 24) reloads the recordings. */
    @Override public cdvr.ReplayCdvrRecordingsPresenter getPresenter() { return () -> recordingsViewModel.refreshAllRecordings(); }

    /**
     * Null until setupAdapter builds it; from then on index 0 holds the meter row, so a size of 1
     * means the tab has no rows and index 1 is the tab's first row.
     */
    public ArrayObjectAdapter rowsAdapter = null;

    public final LocalizedStrings strings = AppManager.dependencies.getLocalizedStrings();

    /**
     * One instance is shared by the ContentRowItem and ContentItem presenters that setupAdapter
     * registers.
     */
    public final SwitchingCallback rowLimiter = new SwitchingCallback(15);



    @Override
    public final String getTitle() {
        return "Settings/Manage Recordings";
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        recordingsViewModel = new androidx.lifecycle.ViewModelProvider(this).get(ManageRecordingsViewModel.class);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        isInitialized = true;
        uiTag = "manage_recording";

        // setup layout
        View layout = inflater.inflate(2131624410, container, false);

        // fields
        emptyTitleView = layout.findViewById(2131428207);
        emptySubtitleView = layout.findViewById(2131428617);

        return layout;
    }

    /**
     * Disposes optionsPresenter only if onViewCreated created it, and hides the progress indicator
     * before the parent teardown runs.
     */
    @Override
    public final void onDestroy() {
        if (optionsPresenter != null) {
            optionsPresenter.dispose();
        }
        setOverlayVisible(false);

        super.onDestroy();
    }

    @Override
    public final void onResume() {
        super.onResume();

        if (getFragmentManager() != null) {
            // Hides this screen's views from accessibility services, as onItemClicked also does before it
            // shows the details overlay.
            if (getFragmentManager().getBackStackEntryCount() > 1) {
                getView().setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
            }
        }

        AppLogger.getInstance().debug("ManageRecordings", "ManageRecordingFragment onResume()");
        recordingsViewModel.onScreenEntered2();

        // When controlsInterface is null, screen tracking is skipped.
        if (controlsInterface != null) {
            controlsInterface.trackCurrentScreen();
        }

        // Relies on rowsAdapter, which setupAdapter built in onViewCreated before the first
        // resume.
        updateEmptyState();

        // Restores the row that was focused when an item was last clicked; onItemClicked stores it, and -1
        // means nothing was stored. A failure is only logged, so resuming never fails because of
        // it.
        if (gridFragment.gridView != null && gridFragment.selectedPosition != -1) {
            try {
                gridFragment.gridView.scrollToPosition(gridFragment.selectedPosition);
                gridFragment.gridView.post(new TaskRunnable(this, 29));
            } catch (Exception e) {
                AppLogger.getInstance().debug("ManageRecordings",
                    "Error while scrolling to last focused position: " + e.getMessage());
            }
        }
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        FragmentManager manager = getChildFragmentManager();

        // Runs once per fragment instance, reusing a grid already present under the tag.
        // Observers and tab selection are also set up only in this branch.
        if (gridFragment == null) {
            // When the child manager already holds a grid under the tag, it is reused instead of a
            // second one being added; the listeners are set on it again either way.
            androidx.fragment.app.Fragment existingGrid = manager.findFragmentByTag("ManageRecordingFragmentTag");
            gridFragment = existingGrid != null ? (VerticalRowsFragment) existingGrid : new VerticalRowsFragment();
            gridFragment.setOnItemViewSelectedListener(this);
            gridFragment.setOnItemViewClickedListener(this);

            // Stored in the grid fragment's rowsAdapter field. When row 1, the first row after the
            // meter, is selected, the grid scrolls item by item; for every other row it keeps the
            // focused row aligned.
            gridFragment.rowsAdapter = new OnChildViewHolderSelectedListener() {

                @Override
                @SuppressLint("RestrictedApi")
                public final void onChildViewHolderSelected(RecyclerView parent, RecyclerView.ViewHolder childViewHolder, int position, int subposition) {
                    if (position == 1 && gridFragment.gridView != null) {
                        gridFragment.gridView.setFocusScrollStrategy(BaseGridView.FOCUS_SCROLL_ITEM);
                    } else if (gridFragment.gridView != null) {
                        gridFragment.gridView.setFocusScrollStrategy(BaseGridView.FOCUS_SCROLL_ALIGNED);
                    }
                }
            };

            // The listener is attached here only when the grid already has a view; otherwise only
            // the field holds it.
            if (gridFragment.gridView != null) {
                gridFragment.gridView.setOnChildViewHolderSelectedListener(gridFragment.rowsAdapter);
            }

            androidx.fragment.app.FragmentTransaction transaction = manager.beginTransaction();
            transaction.replace(2131428208, gridFragment, "ManageRecordingFragmentTag");
            // commitNow runs the transaction synchronously, so the grid is attached before the
            // adapter and the observers below are set up.
            transaction.commitNow();

            // create recording presenter
            optionsPresenter = new RecordingProvider(getContext(), uiInterface, controlsInterface);

            setupAdapter();

            // The second flow parameter picks the opening tab, compared case-insensitively:
            // recorded selects 1, scheduled 2, saved 3 and deleted 4, the last two only when the
            // client supports them. A missing, empty, unknown or unsupported value leaves the tab
            // as recordingsPresenter already has it.
            if (flowAction != null && flowAction.params.size() >= 2) {
                String navFlag = flowAction.params.get(1);

                if (StringUtils.isNotEmpty(navFlag)) {
                    if (FlowAction.TARGET.RECORDED.target.equalsIgnoreCase(navFlag)) {
                        recordingsPresenter.selectTab(1);
                    } else if (FlowAction.TARGET.SCHEDULED.target.equalsIgnoreCase(navFlag)) {
                        recordingsPresenter.selectTab(2);
                    } else if (FlowAction.TARGET.SAVED_RECORDING.target.equalsIgnoreCase(navFlag)
                        && ClientUtils.clientSupportsSaveDontDeleteRecordings()) {
                        recordingsPresenter.selectTab(3);
                    } else if (FlowAction.TARGET.DELETED_RECORDING.target.equalsIgnoreCase(navFlag)
                        && ClientUtils.clientSupportsRecentlyDeletedRecordings()) {
                        recordingsPresenter.selectTab(4);
                    }
                }
            }

            // add observers to view models
            recordingsViewModel.loadingStatus.observe(this, new ContentObserver(this, 1));
            // All observers use the fragment as lifecycle owner and are added only in this
            // one-time branch, so each live data gets one observer per fragment instance.
            recordingsViewModel.postRecordingStatus.observe(this, new StatusObserver(this, 0));
            recordingsViewModel.errorState.observe(this, new ErrorObserver(this, 0));
            recordingsViewModel.usageSummary.observe(this, new RecordingObserver(this, 0));
            recordingsViewModel.recordedData.observe(this, new MainObserver(this, 2));
            recordingsViewModel.scheduledData.observe(this, new ContentObserver(this, 2));
            recordingsViewModel.deletedData.observe(this, new StatusObserver(this, 1));
            recordingsViewModel.quotaUpgradedToast.observe(this, new ErrorObserver(this, 1));
            recordingsViewModel.savedData.observe(this, new RecordingObserver(this, 1));
            recordingsViewModel.allContent.observe(this, new ContentObserver(this, 0));
        }
    }

    /**
     * An empty or null list adds nothing, so a category with no recordings gets no row at all. The
     * header text must equal the title that onItemClicked compares against.
     */
    public final void addRow(int titleResId, List<ContentData> items) {
        if (!StringUtils.isEmpty(items)) {
            ArrayObjectAdapter sublist = createRow(items);
            String headerText = strings.resolveString(titleResId);
            ProfileDataStore store = new ProfileDataStore(headerText, 0);
            store.listener = headerText;

            // Wrapped as a RowPresenterWrapper, so the selector built in setupAdapter draws it
            // with the InlineRowPresenter.
            rowsAdapter.add(new RowPresenterWrapper(store, sublist));
        }
    }

    /**
     * Caps a row at 15 items. With 20 items, 15 are added and then a "See More" entry follows;
     * with exactly 15 items, no "See More" entry is added. onItemClicked treats an item whose id is "See
     * More" as a link to the full tab.
     */
    public final ArrayObjectAdapter createRow(List<ContentData> items) {
        // Every row shares this configuration: header shown, full width and a fixed title
        // resource.
        AdapterConfigBuilder builder = new AdapterConfigBuilder(2);
        builder.titleResId = 2132083204;
        builder.showHeader = true;
        builder.fullWidth = true;
        AdapterConfig config = new AdapterConfig(builder);
        ArrayObjectAdapter sublist = new ArrayObjectAdapter(config);

        for (ContentData data : items) {
            sublist.add(data);
            // The size check follows the add, so the loop stops right after the fifteenth item.
            if (sublist.size() >= 15) {
                break;
            }
        }
        // Compares the full list's size, not the sublist's, so the extra entry appears only when
        // items were left out.
        if (items.size() > 15) {
            ContentData zoomRow = ContentDataMapper.createContentData(
                strings.resolveString(2132018112),
                "See More");
            sublist.add(zoomRow);
        }
        return sublist;
    }

    /**
     * INVISIBLE keeps the views' space in the layout, and clearing focusability stops focus from
     * landing on hidden text.
     */
    public final void hideEmptyViews() {
        emptyTitleView.setFocusable(false);
        emptyTitleView.setVisibility(View.INVISIBLE);
        emptySubtitleView.setFocusable(false);
        emptySubtitleView.setVisibility(View.INVISIBLE);
    }

    /**
     * Rebuilds the rows below the meter for the given tab from the view model's current values,
     * fetching nothing itself. Tab 1 adds series and movies rows, tab 2 series, individual
     * episodes and movies, tab 4 a usage label and each deleted item as its own row, tab 3 a usage
     * label and saved items grouped by title; any other index leaves only the meter.
     */
    public final void loadTab(int index) {
        if (rowsAdapter.size() > 1) {
            // remove every row after the recording meter
            ArrayList rows = new ArrayList(rowsAdapter.unmodifiableList());
            // count always equals size - 1; with 4 rows it is 3, and removeItems(1, 3) leaves only
            // the meter at index 0.
            int count = Math.min(rows.size(), rows.size() - 1);
            if (count > 0) {
                for (int i = 0; i < count; i++) {
                    rows.remove(1);
                }
                rowsAdapter.removeItems(1, count);
            }
        }
        hideEmptyViews();
        if (index == 1) {
            ManageRecordingsViewModel.RecordedData data =
                recordingsViewModel.recordedData.getValue();
            if (data != null) {
                // The notice label goes above the series and movies rows only when
                // save-don't-delete is supported and RecordingUtils reports the threshold reached
                // for recordingsPresenter's data.
                if (ClientUtils.clientSupportsSaveDontDeleteRecordings()) {
                    boolean thresholdReached = RecordingUtils.isDndThresholdReached(
                        recordingsPresenter.recordingsData,
                        AppManager.dependencies.getClientConfig()
                    );
                    if (thresholdReached) {
                        LabelItem noticeLabel = new LabelItem(
                            strings.resolveString(2132018838),
                            true,
                            false
                        );
                        rowsAdapter.add(noticeLabel);
                    }
                }
                // A null RecordedData adds no rows, yet the screen-view event below is still
                // logged.
                addRow(2132018039, data.series);
                addRow(2132018033, data.movies);
            }
            AppLogger.getInstance().logEvent(new ViewedScreenEvent("Manage Recordings/Recorded"));
        } else if (index == 2) {
            ManageRecordingsViewModel.ScheduledData data =
                recordingsViewModel.scheduledData.getValue();
            if (data != null) {
                addRow(2132018039, data.series);
                addRow(2132018036, data.individualEpisodes);
                addRow(2132018033, data.movies);
            }
            AppLogger.getInstance().logEvent(new ViewedScreenEvent("Manage Recordings/Scheduled"));
        } else if (index == 4) {
            ManageRecordingsViewModel.DeletedData data =
                recordingsViewModel.deletedData.getValue();
            ArrayList<ContentData> contentDataArrayList =
                RecordingUtils.mergeContentLists(data);
            if (!contentDataArrayList.isEmpty()) {
                // The usage figure sums the storage counts for the movies and tv types.
                int usageCount = RecordingManager.recordingStorage.countByType("movies")
                               + RecordingManager.recordingStorage.countByType("tv");
                String deletedUsageText = RecordingUtils.getTrashTimeUsedMessage(
                    usageCount,
                    RecordingManager.recordingStorage.getRecordingLimits()
                );
                // An empty usage message adds no label, so the deleted items then start at index
                // 1.
                if (!deletedUsageText.isEmpty()) {
                    LabelItem labelItem = new LabelItem(deletedUsageText, false, true);
                    rowsAdapter.add(labelItem);
                }
                // Sorted with SoftDeleteTimeComparator; each deleted item becomes its own
                // DeletedContentItem row rather than part of a horizontal row.
                List<ContentData> sortedData = (List<ContentData>) kotlin.collections.CollectionsKt
                    .sortedWith(contentDataArrayList, new SoftDeleteTimeComparator());
                for (ContentData deletedItem : sortedData) {
                    rowsAdapter.add(new DeletedContentItem(deletedItem));
                }
            }
            AppLogger.getInstance().logEvent(new ViewedScreenEvent("Manage Recordings/Deleted"));
        } else if (index == 3) {
            ManageRecordingsViewModel.SavedData data = recordingsViewModel.savedData.getValue();
            ArrayList<ContentData> contentDataList =
                RecordingUtils.mergeContentListsReversed(data);

            if (!contentDataList.isEmpty()) {
                // The saved usage message uses the number of merged saved items, counted before
                // they are grouped by title.
                int totalSavedRecordings = contentDataList.size();
                String savedUsageText = RecordingUtils.getDndTimeUsedMessage(
                    totalSavedRecordings,
                    RecordingManager.recordingStorage.getRecordingLimits()
                );
                if (!savedUsageText.isEmpty()) {
                    LabelItem labelItem = new LabelItem(savedUsageText, false, true);
                    rowsAdapter.add(labelItem);
                }

                ArrayList<ContentData> groupData = RecordingUtils.groupByTitle(contentDataList);
                for (ContentData dndItem : groupData) {
                    rowsAdapter.add(new SavedContentItem(dndItem));
                }

                // Unlike the other tabs, the Saved view event is logged only when there is at
                // least one saved item.
                AppLogger.getInstance().logEvent(new ViewedScreenEvent("Manage Recordings/Saved"));
            }
        }
        // While loading, the empty state is left as it is, so the empty message does not appear
        // before data arrives.
        if (recordingsViewModel.loadingStatus.getValue() != LoadingStatus.LOADING) {
            updateEmptyState();
        }
    }

    /**
     * Builds the adapter once; later calls do nothing because rowsAdapter is already set. Each row
     * class maps to its own presenter: the meter row, inline RowPresenterWrapper rows with
     * dimension-based spacing, ContentRowItem and ContentItem rows, deleted rows in list mode 5,
     * saved rows in list mode 4, and label rows without a header.
     */
    public final void setupAdapter() {
        if (rowsAdapter == null) {
            ClassPresenterSelector rowSelector = new ClassPresenterSelector();
            rowSelector.addClassPresenter(RecordingMeterPresenter.RecordingMeterRow.class, new RecordingMeterPresenter());
            InlineRowPresenter rowPresenter = new InlineRowPresenter();
            rowPresenter.horizontalSpacing = this.getResources().getDimensionPixelSize(2131166825);
            rowSelector.addClassPresenter(RowPresenterWrapper.class, rowPresenter);
            RowPresenter presenter = new RecordingListPresenter(
                uiInterface,
                controlsInterface,
                optionsPresenter,
                rowLimiter
                );
            // Headers of ContentRowItem rows become focusable when accessibility is on.
            presenter.setHeaderPresenter(new FocusAwarePresenter());

            rowSelector.addClassPresenter(ContentRowItem.class, presenter);
            rowSelector.addClassPresenter(ContentItem.class, new RecordingListPresenter(uiInterface, controlsInterface, optionsPresenter, rowLimiter));
            // Deleted rows get their own callback, CallbackAdapter kind 20, instead of the shared
            // rowLimiter.
            RecordingListPresenter listPresenter = new RecordingListPresenter(
                uiInterface,
                controlsInterface,
                optionsPresenter,
                new CallbackAdapter(this, 20)
            );
            // list mode used for deleted recordings
            listPresenter.mode = 5;
            rowSelector.addClassPresenter(DeletedContentItem.class, listPresenter);
            RecordingListPresenter dndListPresenter = new RecordingListPresenter(
                uiInterface,
                controlsInterface,
                optionsPresenter,
                new DispatchingCallback(this, 24)
            );
            // list mode used for saved recordings
            dndListPresenter.mode = 4;
            rowSelector.addClassPresenter(SavedContentItem.class, dndListPresenter);
            RowPresenter labelPresenter = new LabelPresenter();
            // Label rows are drawn with no header.
            labelPresenter.setHeaderPresenter(null);
            rowSelector.addClassPresenter(LabelItem.class, labelPresenter);
            RowUtils.disableRowAnimations(rowSelector);
            rowsAdapter = new ArrayObjectAdapter(rowSelector);
            // The meter row is added first and shares recordingsPresenter, which makes it index 0
            // for the rest of the class.
            RecordingMeterPresenter.RecordingMeterRow meter = new RecordingMeterPresenter.RecordingMeterRow();
            meter.recordsState = recordingsPresenter;
            rowsAdapter.add(meter);

            gridFragment.setAdapter(rowsAdapter);
        }
    }

    /**
     * Shows the empty message only when the adapter holds just the meter row; otherwise both empty
     * views are hidden.
     */
    public final void updateEmptyState() {
        // get tab position
        int index = recordingsPresenter.selectedTab;

        // toggle empty view
        if (rowsAdapter.size() == 1) {
            // Tab 2 uses its own title; every other tab, 0 included, uses the default.
            int emptyTitleId = 2132018769;
            if (index == 2) {
                emptyTitleId = 2132018850;
            }

            emptyTitleView.setText(strings.resolveString(emptyTitleId));
            emptyTitleView.setVisibility(View.VISIBLE);

            // Only tabs 3 and 4 set a subtitle, with {MAX_DND_LIMIT_HOURS} replaced by the config
            // value max_dnd_limit_in_hrs, so a value of 48 puts 48 into the message. On tabs 1 and
            // 2 the subtitle's visibility is not changed here.
            if (index == 3 || index == 4) {
                // The -1 start value is always replaced, since this branch runs only for tabs 3
                // and 4.
                int dndEmptySubTitleId = -1;
                int dndLimitHours = AppManager.dependencies.getClientConfig().getInt("max_dnd_limit_in_hrs");
                LocalizedStrings strings = AppManager.dependencies.getLocalizedStrings();
                HashMap<String, String> replacements = new HashMap<>();
                replacements.put("{MAX_DND_LIMIT_HOURS}", String.valueOf(dndLimitHours));

                if (index == 3) {
                    dndEmptySubTitleId = 2132018840;
                } else if (index == 4) {
                    dndEmptySubTitleId = 2132017535;
                }

                emptySubtitleView.setText(strings.formatWithReplacements(dndEmptySubTitleId, replacements));
                emptySubtitleView.setVisibility(View.VISIBLE);
            }

            // Without accessibility, focusability is not changed here.
            if (AppManager.dependencyProvider.getAccessibilityHelper().isAccessibilityEnabled()) {
                // make the empty views focusable for accessibility
                emptyTitleView.setFocusable(true);
                emptySubtitleView.setFocusable(true);
            }
        } else {
            hideEmptyViews();
        }
    }

    /**
     * Shows or hides the progress indicator through controlsInterface; does nothing when that is
     * null.
     */
    public final void setOverlayVisible(boolean visible) {
        if (controlsInterface != null) {
            if (visible) {
                controlsInterface.showProgress();
            } else {
                controlsInterface.hideProgress();
            }
        }
    }

    /**
     * Replaces row 1, the first row after the meter, with a label holding msg; when only the meter
     * exists nothing is added. With 3 rows, index 1 becomes the label and the count stays 3.
     */
    public final void setHeaderMessage(String msg) {
        LabelItem labelItem = new LabelItem(msg, false, true);
        if (rowsAdapter.size() > 1) {
            rowsAdapter.replace(1, labelItem);
            rowsAdapter.notifyArrayItemRangeChanged(1, 1);
        }
    }

    /**
     * Handles only ContentData items and routes by the clicked row's header name, compared
     * case-insensitively with the localized movie, series and episode titles that addRow uses as
     * headers. A row with any other header does nothing.
     */
    @Override
    public final void onItemClicked(Presenter.ViewHolder h, Object item, RowPresenter.ViewHolder rowHolder, Object row) {
        Row cRow = (Row) row;
        if (item instanceof ContentData) {
            // Saves the focused row so onResume can scroll back to it.
            gridFragment.selectedPosition = gridFragment.focusedPosition;
            ContentData asset = (ContentData) item;

            LocalizedStrings strings = AppManager.dependencies.getLocalizedStrings();
            String movieTitle = strings.resolveString(2132018033);
            String seriesTitle = strings.resolveString(2132018039);
            String episodeTitle = strings.resolveString(2132018036);
            // Details screens get type 1 from the Recorded tab and 2 from any other tab.
            int screenType = recordingsPresenter.selectedTab == 1 ? 1 : 2;

            if (((String) cRow.getHeaderItem().getName()).equalsIgnoreCase(movieTitle)) {
                // See More opens the full Recorded movies tab on tab 1 and the Scheduled movies
                // tab otherwise; any other item opens MovieRecordingDetailsFragment as an overlay.
                if ("See More".equals(asset.id)) {
                    if (recordingsPresenter.selectedTab == 1) {
                        uiInterface.navigateTo(new RecordedMoviesTab(), true);
                    } else {
                        ScheduledMoviesTab destinationFragment = new ScheduledMoviesTab();
                        uiInterface.navigateTo(destinationFragment, true);
                    }
                } else {
                    MovieRecordingDetailsFragment fragment = new MovieRecordingDetailsFragment();
                    fragment.contentData3 = asset;

                    String parentTitle;
                    if (recordingsPresenter.selectedTab == 1) {
                        parentTitle = "Movie Recording Actions/Recorded";
                    } else {
                        parentTitle = "Movie Recording Actions/Scheduled";
                    }
                    fragment.title = parentTitle;

                    fragment.backRunnable = new ActionRunnable(this, 23);

                    // make background non-accessible
                    getView().setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);

                    uiInterface.showOverlay(fragment);
                }
            } else if (((String) cRow.getHeaderItem().getName()).equalsIgnoreCase(seriesTitle)) {
                if ("See More".equals(asset.id)) {
                    if (recordingsPresenter.selectedTab == 1) {
                        uiInterface.navigateTo(new RecordedSeriesTab(), true);
                    } else {
                        ScheduledSeriesTab destinationFragment = new ScheduledSeriesTab();
                        uiInterface.navigateTo(destinationFragment, true);
                    }
                } else {
                    Bundle extras = new Bundle();
                    extras.putBoolean("NavigateToRecordingDetails", true);
                    extras.putInt("RecordingDetailsType", screenType);
                    uiInterface.showDetails(asset, extras);
                }
            } else if (((String) cRow.getHeaderItem().getName()).equalsIgnoreCase(episodeTitle)) {
                // Episode rows are built only for tab 2, so See More here always opens the
                // scheduled episodes tab.
                if ("See More".equals(asset.id)) {
                    ScheduledEpisodesTab destinationFragment = new ScheduledEpisodesTab();
                    uiInterface.navigateTo(destinationFragment, true);
                } else {
                    Bundle extras = new Bundle();
                    extras.putBoolean("NavigateToRecordingDetails", true);
                    extras.putInt("RecordingDetailsType", screenType);
                    uiInterface.showDetails(asset, extras);
                }
            }
        }
    }

    /**
     * Only while the grid is visible, and only if all four tab selectors are found in the selected
     * row's view: focus is cleared on all four, then requested for the current tab, 1 on
     * upcomingSelector, 4 on trashCanSelector, 3 on dndSelector, and any other value, 2 included,
     * on scheduledSelector.
     */
    @Override
    public final void onItemSelected(Presenter.ViewHolder itemViewHolder,
                        Object item,
                        RowPresenter.ViewHolder rowViewHolder,
                        Object row) {
        Row cRow = (Row) row;

        if (gridFragment.isVisible()) {
            int index = recordingsPresenter.selectedTab;

            TextView upcomingSelector = rowViewHolder.view.findViewById(2131428576);
            TextView scheduledSelector = rowViewHolder.view.findViewById(2131428654);
            TextView trashCanSelector = rowViewHolder.view.findViewById(2131427715);
            TextView dndSelector = rowViewHolder.view.findViewById(2131428650);

            if (upcomingSelector != null && scheduledSelector != null && trashCanSelector != null && dndSelector != null) {
                // clear focus
                scheduledSelector.clearFocus();
                trashCanSelector.clearFocus();
                dndSelector.clearFocus();
                upcomingSelector.clearFocus();

                // select current tab
                if (index == 1) {
                    upcomingSelector.requestFocus();
                } else if (index == 4) {
                    trashCanSelector.requestFocus();
                } else if (index == 3) {
                    dndSelector.requestFocus();
                } else {
                    scheduledSelector.requestFocus();
                }

            }
        }

        // contentData tracks the selected item and is reset to null for any selection that is not
        // ContentData.
        if (item instanceof ContentData) {
            contentData = (ContentData) item;
        } else {
            contentData = null;
        }
    }

    /**
     * Back hides progress and still reaches the parent handler; page up and page down scroll to
     * the grid's first or last row and consume the key; play and play-pause are consumed with no
     * action, so the parent never sees them; other keys go to the parent.
     */
    @Override
    public final boolean onKeyUp(KeyEvent event) {
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_BACK:
                controlsInterface.hideProgress();
                break;

            case KeyEvent.KEYCODE_PAGE_UP:
                keyScroller.scrollToFirst(gridFragment.gridView);
                return true;

            case KeyEvent.KEYCODE_PAGE_DOWN:
                keyScroller.scrollToLast(gridFragment.gridView);
                return true;

            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
            case KeyEvent.KEYCODE_MEDIA_PLAY:
                return true;
        }
        return super.onKeyUp(event);
    }

    /**
     * Holds the enclosing fragment; an instance is passed to RecordingsTabState when
     * recordingsPresenter is built.
     */
    public final class NoOpCallback {
        public final ManageRecordingsFragment2 fragment = ManageRecordingsFragment2.this;
    }

}
