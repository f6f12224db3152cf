/*
 * Shows a live guide narrowed to one EPG filter as a vertical list: a channel-header row first,
 * then one row of program tiles for each time window that the ProgramGuideLoader emits.
 * onCreateView applies the filter argument and builds the loader once. onViewCreated prepares the
 * rows adapter, the presenters and a focus listener that asks the loader for more windows near the
 * end of the list. onResume subscribes to the loader's window stream and starts the first batch,
 * and onPause disposes that subscription. Selecting or clicking a tile drives the inline preview
 * module, whose callbacks flip selectionPending and fill analytics.
 */
package app.filter;

import io.reactivex.rxjava3.core.Observer;

import app.epg.ProfileDataStore;

import app.ui.util.ScrollUtils;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.leanback.widget.BaseGridView;
import androidx.leanback.widget.OnChildViewHolderSelectedListener;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.RowPresenter;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.Row;
import androidx.recyclerview.widget.RecyclerView;

import app.details.DetailsFragment;
import app.details.VerticalRowsFragment;

import app.epg.programs.ProgramGuideLoader;
import app.epg.programs.TimeWindow;

import app.binders.CardBinder;

import app.profile.TaskRunnable;

import app.error.ErrorDialog;

import app.ui.DispatchRunnable;
import runnables.SkipBtnRunnable;

import app.tv.focus.ChannelHeaderPresenter;
import app.tv.focus.ReplayProgramPresenter;

import app.tv.filter.InlineRowPresenter;

import app.cymevan.CymeVanFactory;
import app.cymevan.CymeVanModule;

import tv.inline.CymeVanView;

import app.rows.RowUtils;

import badge.BadgeBinder;

import app.recording.series.RecordKeyController;

import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.datasources.ContentDataSource;
import com.symerex.client.connect.core.epg.EpgStateHolder;
import com.symerex.client.connect.core.log.AppLogger;
import com.symerex.client.connect.core.log.event.payload.ContentInfo;
import com.symerex.client.connect.core.log.event.payload.NavigationInfo;
import com.symerex.client.connect.core.util.ImmutableMap;
import com.symerex.client.connect.tv.R;
import com.symerex.client.util.NetworkUtil;
import com.symerex.client.util.StringUtils;

import io.reactivex.rxjava3.core.BackpressureStrategy;
import io.reactivex.rxjava3.internal.operators.observable.ObservableFromPublisher;

public class FilteredLiveFragment extends DetailsFragment
    implements ProgramGuideLoader.ProgramLoaderView {
  /**
   * Index at which onNext inserts a window's programs into a fresh, empty row adapter.
   */
  public static final int NO_POSITION = 0;
  public final AppLogger logger = AppLogger.getInstance();
  /**
   * Created only when null in onCreateView, so a recreated view keeps the same loader; it is also
   * the FilterRowPresenter's repo.
   */
  public ProgramGuideLoader windowLoader;
  public TextView titleView;
  /**
   * Set in onSubscribe and disposed and cleared in onPause, so each resume starts a new
   * subscription.
   */
  public io.reactivex.rxjava3.disposables.Disposable subscription;
  /**
   * Index of the last selected tile within its row, written by onItemSelected and read by onReady
   * to find the tile whose badge is refreshed.
   */
  public int itemPosition;
  /**
   * Item holder of the last selected tile; onReady passes it to updateBadge.
   */
  public Presenter.ViewHolder viewHolder;
  /**
   * Index of the last selected row in rowsAdapter. The header row sits at 0, so window rows start
   * at 1.
   */
  public int rowPosition;
  public androidx.leanback.widget.ArrayObjectAdapter rowsAdapter;
  /**
   * Set false when the inline info is shown and true when it is hidden. onItemClicked resets the
   * preview only while it is true, and it starts out false.
   */
  public boolean selectionPending;
  public ReplayProgramPresenter tileAction;
  public RecyclerView.RecycledViewPool viewPool;
  public FilterRowPresenter rowPresenter;
  /**
   * Keeps the first loadNextBatch to one call per rows adapter. It is reset when onViewCreated
   * rebuilds the adapter, so later resumes only resubscribe.
   */
  public boolean rowsLoaded = false;
  /**
   * Used by PAGE_UP and PAGE_DOWN to jump to the first or last row of the grid.
   */
  public final ScrollUtils gridNavigator = new ScrollUtils();
  /** The guide's inline preview: the details screen's inline info module (set in onCreate). */
  public CymeVanModule previewController;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Every key, click and resume handler reaches the inline module through this alias, so it must
    // be set before they run.
    previewController = cymeVanModule;
  }

  @Override
  public final boolean onKeyUp(KeyEvent event) {
    // BACK is consumed only while a preview is active. PAGE_UP and PAGE_DOWN always stop the
    // preview first and are always consumed. Any other key goes to the base class.
    if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && previewController.isActive()) {
      stopPreview();
      return true;
    } else if (event.getKeyCode() == KeyEvent.KEYCODE_PAGE_UP) {
      stopPreview();
      gridNavigator.scrollToFirst(rowsFragment.gridView);
      return true;
    } else if (event.getKeyCode() == KeyEvent.KEYCODE_PAGE_DOWN) {
      stopPreview();
      gridNavigator.scrollToLast(rowsFragment.gridView);
      return true;
    } else {
      return super.onKeyUp(event);
    }
  }

  @Override
  public final void onResumeContent() {
    // Returning to the content resumes the inline module, not the rows.
    previewController.resume();
  }

  @Override
  public final void onItemClicked(
      Presenter.ViewHolder itemViewHolder,
      Object item,
      RowPresenter.ViewHolder rowViewHolder,
      Object row) {
    if (item instanceof ContentData) {
      ContentData contentData = (ContentData) item;
      // Kept in the inherited field so onInfoShown logs this item once the inline info appears.
      this.contentData = contentData;
      // The preview is reset only when selection is past the header row, the row is an inline row
      // and the info was hidden since it was last shown.
      if (rowsFragment.selectedPosition > 0
          && rowViewHolder instanceof InlineRowPresenter.InlineViewHolder
          && selectionPending) {
        previewController.reset();
      }
      // The preview opens only for content the module accepts. It is placed in the row's inline
      // container and anchored to the clicked tile's view.
      if (previewController.canPreview(contentData)) {
        previewController.show(
            ((InlineRowPresenter.InlineViewHolder) rowViewHolder).container,
            contentData,
            itemViewHolder.view);
      }
    }
  }

  @Override
  public final androidx.leanback.widget.ClassPresenterSelector createContentSource() {
    // Header rows use ChannelHeaderPresenter with its header presenter cleared, so no title is
    // drawn above them. Window ListRows use InlineRowPresenter, which shares viewPool.
    androidx.leanback.widget.ClassPresenterSelector selector = new androidx.leanback.widget.ClassPresenterSelector();
    RowPresenter headerPresenter =
        new ChannelHeaderPresenter();
    headerPresenter.setHeaderPresenter(null);
    selector.addClassPresenter(ChannelHeaderPresenter.ProgramRow.class, headerPresenter);
    selector.addClassPresenter(ListRow.class, new InlineRowPresenter(viewPool));
    return selector;
  }

  @Override
  public final CymeVanFactory.CymeVanCallback createAdapterConfig() {
    // The inline module uses this callback to reach the rows fragment and to report when its info
    // is shown, hidden, loaded or ready.
    return new CymeVanFactory.CymeVanCallback() {
      @Override
      public final androidx.leanback.app.RowsSupportFragment get() {
        return rowsFragment;
      }

      @Override
      public final void onInfoShown(CymeVanView view) {
        selectionPending = false;
        AppLogger.getInstance().contentInfo.updateContentData(contentData);
      }

      @Override
      public final void onInfoHidden(CymeVanView view) {
        selectionPending = true;
      }

      @Override
      public final void onContentLoaded(ContentData contentData) {
        // Opens the content, then rebuilds navigation and content analytics. Example: a tile at
        // index 2 of the third window row logs ItemPosition "2" and ReferrerModulePosition "3",
        // because the header row holds index 0 of rowsAdapter.
        uiInterface.openContent(contentData, null);

        ListRow row = selectedRow;
        int rowLength = RowUtils.indexOfContent(contentData, row);
        AppLogger.getInstance().navigationInfo.resetNavigationInfo();
        AppLogger.getInstance().navigationInfo.TileType = NavigationInfo.getTileType(contentData);
        AppLogger.getInstance().navigationInfo.TileName = contentData.name;
        AppLogger.getInstance().navigationInfo.ItemPosition = String.valueOf(rowLength);
        AppLogger.getInstance().contentInfo.fillTileSelectedContentInfo(contentData);
        // Recommendation tiles are additionally tagged with a fixed label.
        if (contentData.sourceType == ContentDataSource.Type.PROFILE_RECOMMENDATION) {
          AppLogger.getInstance()
              .contentInfo
              .update(contentData, "Recommendation Tile");
        }
        AppLogger.getInstance().contentInfo.ReferrerCategory =
            ContentInfo.ReferrerCategoryType.LIVE_EPG.getValue();
        AppLogger.getInstance().contentInfo.ReferrerModulePosition =
            String.valueOf(rowsAdapter.indexOf(row));
        AppLogger.getInstance().contentInfo.ReferrerModuleID =
            "No Module (EPG)";
      }

      @Override
      public final void onReady() {
        // Only ListRow positions hold tiles, so a selection on the header row skips the badge
        // update. The tile is found again from the positions stored by onItemSelected.
        if (rowsAdapter.get(rowPosition) instanceof ListRow) {
          ContentData contentData =
              (ContentData)
                  ((ListRow) rowsAdapter.get(rowPosition)).getAdapter().get(itemPosition);
          tileAction.updateBadge(contentData, viewHolder);
        }
      }
    };
  }

  @Override
  public final ContentData resolveContent(ContentData item) {
    // Items open as they are; no lookup replaces them.
    return item;
  }

  public final void stopPreview() {
    // Stop and hide run only while a preview is active; otherwise this does nothing.
    if (previewController.isActive()) {
      previewController.stop();
      previewController.hide();
    }
  }

  @Override
  public final void onItemSelected(
      Presenter.ViewHolder itemViewHolder,
      Object item,
      RowPresenter.ViewHolder rowViewHolder,
      Object row) {
    if (item instanceof ContentData) {
      // Row and item positions are updated only for ListRow rows. The holder and the preview
      // follow every ContentData selection, so the preview tracks focus.
      if (row instanceof ListRow) {
        ContentData contentData = (ContentData) item;
        ListRow rowItem = (ListRow) row;
        itemPosition = RowUtils.indexOfContent(contentData, rowItem);
        rowPosition = rowsAdapter.indexOf(row);
        selectedRow = rowItem;
      }
      viewHolder = itemViewHolder;
      previewController.show(
          ((InlineRowPresenter.InlineViewHolder) rowViewHolder).container,
          (ContentData) item,
          itemViewHolder.view);
    }
  }

  @Override
  public final String getTitle() {
    // Falls back to "Guide/Unknown Filter" when the EPG state, its filter or the filter's display
    // name is null. For example, a display name "Sports" gives "Guide/Sports".
    String title = "Guide/Unknown Filter";
    EpgStateHolder state = EpgStateHolder.getInstance();
    if (state != null && state.currentFilter != null && state.currentFilter.display_name != null) {
      title = "Guide/" + state.currentFilter.display_name;
    }
    return title;
  }

  @Override
  public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) {
    // The filter argument is applied before the loader is built, so the loader starts from it. An
    // empty or missing argument leaves the current EPG filter in place.
    if (windowLoader == null) {
      if (flowAction != null) {
        String filterName = flowAction.getArgument();
        if (StringUtils.isNotEmpty(filterName)) {
          EpgStateHolder.getInstance().setFilter(filterName);
        }
      }
      windowLoader =
          new ProgramGuideLoader(
              EpgStateHolder.getInstance(),
              this,
              AppManager.dependencies.getEpgDmaManager(),
              AppManager.dependencies.getEpgChannelManager());
    }
    return super.onCreateView(inflater, container, state);
  }

  @Override
  public final void onPause() {
    // Stops window delivery while paused. The field is nulled so a later onPause does not dispose
    // it again.
    super.onPause();
    if (subscription != null) {
      subscription.dispose();
      subscription = null;
    }
  }

  @Override
  public final void onResume() {
    super.onResume();
    // With no network, an error dialog is shown and nothing is subscribed or loaded.
    if (!NetworkUtil.isNetworkAvailable(getContext())) {
      AppLogger.getInstance()
          .debug(
              "NET003DEBUG",
              "FilteredLiveFragment onResume() network not available");
      showNetworkErrorDialog("FilteredLiveFragment: no network available");
      return;
    }
    // The loader's windows are buffered as a Flowable, turned back into an Observable, subscribed
    // on the io scheduler and delivered on the main thread, where rowsAdapter and titleView are
    // changed.
    new ObservableFromPublisher<>(windowLoader.windows.toFlowable(BackpressureStrategy.BUFFER))
        .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
        .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
        .subscribe(
            new Observer<Object>() {
              @Override
              public final void onComplete() {}

              @Override
              public final void onError(Throwable e) {
                AppLogger.getInstance()
                    .error(
                        "d",
                        "Error loading program window. " + e);
                AppLogger.getInstance().debug(
                    "NET003DEBUG",
                    "error thrown during FilteredLiveFragment data fetch: {}, network available: {}",
                    e,
                    NetworkUtil.isNetworkAvailable(getContext()));
                // The dialog's action is a TaskRunnable bound to this observer.
                ErrorDialog.Builder builder =
                    new ErrorDialog.Builder(
                        "FilteredLiveFragment data load error: " + e);
                builder.setAction(
                    new TaskRunnable(
                        this,
                        8));

                builder.setContext(getContext());
                builder.show();
              }

              @Override
              public final void onNext(Object item) {
                TimeWindow timeWindow = (TimeWindow) item;
                AppLogger.getInstance()
                    .debug(
                        "d",
                        "Creating UI Row for program"
                            + " window: "
                            + timeWindow.title);
                // A size of 1 means only the header row is present, so for the first window its
                // first program becomes contentData.
                if (rowsAdapter.size() == 1) {
                  contentData = (ContentData) timeWindow.programs.get(0);
                }

                // Each window gets its own tile adapter, built on the shared tileAction presenter.
                androidx.leanback.widget.ArrayObjectAdapter rowAdapter =
                    new androidx.leanback.widget.ArrayObjectAdapter(tileAction);

                rowAdapter.addAll(NO_POSITION, timeWindow.programs);

                // The window title becomes the row header.
                ProfileDataStore header =
                    new ProfileDataStore(
                        timeWindow.title,
                        0);
                rowsAdapter.add(new ListRow(header, rowAdapter));
                // The "no matches" text stays visible until the first window arrives.
                titleView.setVisibility(View.GONE);
              }

              @Override
              public final void onSubscribe(io.reactivex.rxjava3.disposables.Disposable d) {
                // Kept so onPause can dispose it.
                subscription = d;
              }
            });

    // Only the first resume after the adapter is built starts loading, and that request comes
    // after the subscription above. Later batches come from the focus listener.
    if (!rowsLoaded) {
      rowsLoaded = true;
      windowLoader.loadNextBatch();
    }
  }

  @Override
  public final void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // The loading text holds the "no guide matches" message. It is built from a string resource
    // and a map that pairs the current filter's display name with the {CATEGORY} token.
    titleView = view.findViewById(R.id.fragment_loading_text);
    titleView.setText(
        AppManager.dependencies
            .getDeviceName()
            .getString(
                R.string.something_went_wrong_no_guide_matches_CATEGORY_TITLE,
                ImmutableMap.of(
                    EpgStateHolder.getInstance().currentFilter.display_name,
                    "{CATEGORY}")));
    // Built once: it reuses the details adapter, clears it, puts the header row at index 0 and
    // clears rowsLoaded so the next onResume loads the first batch.
    if (rowsAdapter == null) {
      rowsAdapter = (androidx.leanback.widget.ArrayObjectAdapter) detailsAdapter;
      rowsAdapter.clear();
      rowsLoaded = false;
      ChannelHeaderPresenter.ProgramRow headerRow = new ChannelHeaderPresenter.ProgramRow(null);
      headerRow.epgState = EpgStateHolder.getInstance();
      rowsAdapter.add(headerRow);
    }
    if (rowPresenter == null) {
      // Pairs the loader with the rows adapter for the focus listener.
      FilterRowPresenter presenter = new FilterRowPresenter(windowLoader);
      presenter.rowAdapter = rowsAdapter;
      rowPresenter = presenter;
    }
    if (viewPool == null) {
      viewPool = new RecyclerView.RecycledViewPool();
    }

    playerController = new RecordKeyController(uiInterface, controlsInterface);
    if (tileAction == null) {
      ReplayProgramPresenter presenter = new ReplayProgramPresenter();
      presenter.visibility = View.GONE;
      presenter.badgeUpdater = new BadgeBinder();
      presenter.filter = "categoryFilter";
      presenter.visibility = View.INVISIBLE;
      tileAction = presenter;
      presenter.actionHandler = playerController;
    }
    VerticalRowsFragment fragment = rowsFragment;
    // The same listener is stored in the rows fragment's rowsAdapter field and, when a grid view
    // exists, set on that grid.
    OnChildViewHolderSelectedListener listener =
        fragment.rowsAdapter =
            new OnChildViewHolderSelectedListener() {
              @Override
              public final void onChildViewHolderSelected(
                  RecyclerView parent,
                  RecyclerView.ViewHolder itemViewHolder,
                  int position,
                  int subPosition) {
                logger.debug("d", "Focus is on Row at position = " + position);
                // Paging triggers on rows past index 1 within the last three rows. For example,
                // with 10 rows (size - 4 = 6), focus on positions 7, 8 or 9 asks for more.
                FilterRowPresenter presenter = rowPresenter;
                // Load the next batch once focus gets near the last rows.
                if (position > 1 && position > presenter.rowAdapter.size() - 4) {
                  // repo is the loader passed in onViewCreated. The loading and hasMoreWindows
                  // checks keep requests from overlapping or running past the last window.
                  ProgramGuideLoader loader = (ProgramGuideLoader) presenter.repo;
                  if (!loader.loading && loader.hasMoreWindows()) {
                    loader.loadNextBatch();
                  }
                }
              }
            };
    BaseGridView gridView = fragment.gridView;
    // Without a grid view, the listener is only stored on the fragment.
    if (gridView != null) {
      gridView.setOnChildViewHolderSelectedListener(listener);
    }
  }

  @Override
  public final void hideLoading() {
    // The loader may report this off the main thread; the work is posted to the main handler.
    mainHandler.post(new DispatchRunnable(this, 5));
  }

  @Override
  public final void showLoading() {
    // Posted to the main handler like hideLoading.
    mainHandler.post(new SkipBtnRunnable(this, 3));
  }

  /**
   * Holds the program loader and the rows adapter it pages into.
   */
  public final class FilterRowPresenter extends CardBinder {

    /**
     * The guide's rows adapter; the focus listener reads its size to decide when to page.
     */
    public androidx.leanback.widget.ArrayObjectAdapter rowAdapter;

    /** The window loader the rows page from (the binder's holder), as the focus listener reads it. */
    public final Object repo;

    /**
     * In this fragment params is the ProgramGuideLoader, kept as repo.
     */
    public FilterRowPresenter(Object params) {
      super(params);
      this.repo = params;
    }

    /** The rows are paged by the loader, not bound as cards: values pass through unchanged. */
    @Override
    public final app.values.Payload transform(app.values.Payload value) {
      return value;
    }

    /** No recording card state to show on a guide row. */
    @Override
    public final void applyState(com.symerex.client.connect.core.recording.RecordingViewHolder holder, app.cards.CardState state) {
    }

    /** Guide rows keep no pool of card holders. */
    @Override
    public final app.keys.PoolKey createHolder() {
      // Any request for a card holder fails here.
      throw new UnsupportedOperationException();
    }
  }

  /** Redraws the rows the loader has filled so far (app.ui.DispatchRunnable kind 5, after a batch). */
  public final void refresh() {
    // Marks every row as changed. A null or empty adapter makes no notification.
    if (rowsAdapter != null && rowsAdapter.size() > 0) {
      rowsAdapter.notifyArrayItemRangeChanged(0, rowsAdapter.size());
    }
  }

  /** The load state of the rows, which app.ui.DispatchRunnable kind 5 reads once a batch is in. */
  public final LoadState getDataManager() {
    // A snapshot: zero rows before the adapter is built, and no more windows when there is no
    // loader.
    return new LoadState(rowsAdapter == null ? 0 : rowsAdapter.size(),
        windowLoader != null && windowLoader.hasMoreWindows());
  }

  /** How many rows the guide holds (the header row first) and whether more windows can load. */
  public static final class LoadState {
    public final int rows;
    public final boolean moreWindows;

    public LoadState(int rows, boolean moreWindows) {
      this.rows = rows;
      this.moreWindows = moreWindows;
    }

    /** 1 when no program window matched the filter (only the header row, none left to load), else 0. */
    public int getMode() {
      // For example, rows 1 with moreWindows false gives 1, while rows 1 with moreWindows true, or
      // rows 3, gives 0.
      return rows <= 1 && !moreWindows ? 1 : 0;
    }
  }
}
