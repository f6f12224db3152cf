/*
 * Abstract TV browse screen that fetches content items from a subclass-supplied source and shows
 * them as a grid made of rows of cards, hosted in a child BrowseAllFragment. onCreate builds the
 * row presenters, the shared rowsAdapter2 and, when filtersEnabled is set, a filter row at index
 * 0, then starts loadContent. onCreateView creates the inline controller, and onViewCreated
 * attaches rowsAdapter2 to the child fragment. Loaded items are kept in contentList and split into
 * ListRows by onContentLoaded, with rowOffset keeping them below the filter row. Genre and rating
 * changes drop the source and reload, and selections and clicks drive the inline panel and
 * analytics.
 */
package app.browse;

import app.dispatch2.ActionRunnable;

import app.ui.util.ScrollUtils;

import app.screens.PlaybackBaseFragment;
import app.screens.ContentSource;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.ClassPresenterSelector;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ObjectAdapter;
import androidx.leanback.widget.OnItemViewClickedListener;
import androidx.leanback.widget.OnItemViewSelectedListener;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;
import androidx.leanback.widget.VerticalGridView;
import androidx.leanback.widget.TitleViewAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.symerex.client.connect.core.util.ImpressionTracker;
import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.datasources.ContentDataSource;
import com.symerex.client.connect.core.filters.FilterConfig;
import com.symerex.client.connect.core.inline.SimpleInlineContainer;
import com.symerex.client.connect.core.log.AnalyticsLogger;
import com.symerex.client.connect.core.log.event.browse.ContentFilterSetEvent;
import com.symerex.client.connect.core.log.event.context.EventContext;
import com.symerex.client.connect.core.log.event.payload.ContentInfo;
import com.symerex.client.connect.core.log.event.payload.NavigationInfo;
import com.symerex.client.connect.core.recording.RecordingUtils;
import com.symerex.client.connect.core.util.clientconfig.ClientConfig;
import com.symerex.client.connect.tv.BrowseController;
import com.symerex.client.connect.tv.ResumeCallback;
import com.symerex.client.connect.tv.TvControllerFragment;
import com.symerex.client.rest.RestUtil;
import com.symerex.client.util.StringUtils;

import app.tv.filter.FilterRowPresenter;
import app.tv.filter.FilterPresenter;
import app.tv.filter.InlineRowPresenter;
import app.tv.filter.AdapterConfig;
import app.tv.filter.AdapterConfigBuilder;

import app.epg.ServiceHolder;
import app.error.ErrorDialog;
import app.errors2.RequestTag;
import app.rows.RowUtils;
import app.cymevan.CymeVanFactory;
import app.cymevan.CymeVanModule;
import app.recording.series.RecordKeyController;
import app.dispatch.MultiTypeCallback;
import app.disk.LocalizedStrings;
import app.scheduler.AndroidSchedulers;
import app.background.BackgroundSchedulers;
import app.text.MessageText;
import filter.Filter;
import filter.FilterListener;
import filter.FilterModel;
import tv.inline.InlineOptions;

import io.reactivex.rxjava3.internal.disposables.DisposableHelper;
import io.reactivex.rxjava3.internal.observers.ConsumerSingleObserver;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;


/**
 * Acts as its own item click listener, selection listener, filter listener and paged-row callback
 * (dismiss, showLoading); subclasses supply the content source, section name and referrer
 * category, and may override the layout type and whether filtering is allowed.
 */
public abstract class BrowseBaseFragment extends PlaybackBaseFragment implements OnItemViewClickedListener, OnItemViewSelectedListener, FilterListener, app.rows.ContentRowPresenter {

    /**
     * Static, so one value is shared by every instance; each onContentLoaded call overwrites it
     * with the number of cards that fit across the screen.
     */
    public static int columnCount;

    /**
     * Used by onKeyUp to jump the child fragment's row grid to its first or last row on the page
     * keys.
     */
    public final ScrollUtils keyNavigator = new ScrollUtils();

    /**
     * Subscription of the latest loadContent call; loadContent and onDestroy dispose it while it
     * is still live, so a superseded load or one outliving the fragment stops delivering its
     * result.
     */
    public ConsumerSingleObserver pendingLoad;

    /*
        models
     */
    public ServiceHolder contentSource;

    /**
     * Read once from AppManager's dependencies when the fragment object is constructed;
     * buildFilterConfig looks up filter settings in it.
     */
    public final ClientConfig clientConfig = AppManager.dependencies.getClientConfig();

    /**
     * Filled in onCreate and handed to the FilterPresenter built for the filter row.
     */
    public LocalizedStrings sessionStore = null;

    /*
        data model
     */
    public FilterModel filterProvider = null;

    /**
     * Optional; when set, it receives the list index of each selected item and is disposed in
     * onStop.
     */
    public ImpressionTracker impressionTracker;

    // top-level rows
    public ArrayObjectAdapter rowsAdapter2 = null;

    // offset of the first content row, 1 when the filter row is shown
    public int rowOffset = 0;

    // backing data
    public ArrayList contentList;

    /**
     * Read in onCreate and onViewCreated, so a subclass has to set it before onCreate runs; when
     * true, filterProvider must already be non-null, because onCreate dereferences it.
     */
    public boolean filtersEnabled = false;

    // set when a filter changed, reported on the next item selection
    public boolean filterChanged = false;

    /*
        row presenters
     */
    public Presenter cardPresenter;
    // only created when filtersEnabled = true
    public app.tv.filter.FilterRowPresenter ratingsAdapter;
    /**
     * Presenter for every content ListRow; onCreate sets its spacing and row limit, and
     * onContentLoaded gives it equal left and right margins to centre the grid.
     */
    public InlineRowPresenter gridAdapter;

    // holds the filter buttons, only created when filtersEnabled = true
    public FilterRowPresenter filterRow;
    /**
     * Presenter for each Filter item in the filter row; onCreate also assigns it to
     * ratingsAdapter.filterPresenter.
     */
    public FilterPresenter genreSelector;

    /*
        view
    */

    public TextView emptyView;

    /**
     * Row of the last clicked card; BrowseListenerAdapter passes it to the inline controller when
     * the inline row is dismissed.
     */
    public ListRow selectedRow;

    /*
        configuration
     */
    // number of results to fetch at one time
    public int pageSize = 100;

    /**
     * Created once in onCreateView and kept when the view is recreated; onRefresh, onResumeContent
     * and onItemSelected use it directly, so they expect onCreateView to have run.
     */
    public CymeVanModule inlineController;
    /**
     * Child fragment that displays rowsAdapter2; set in onViewCreated, either newly created or
     * found again by its tag.
     */
    public BrowseAllFragment browseAllFragment;
    /**
     * Passed to InlineOptions when the inline panel opens and to the network label lookup in
     * BrowseListenerAdapter.
     */
    public String sectionName;

    /**
     * Only the inline panel is refreshed, and only while it is on screen; the grid itself is not
     * reloaded here.
     */
    @Override
    public final void onRefresh() {
        if (inlineController.isShowing()) {
            inlineController.update();
        }
    }

    @Override
    public boolean onKeyUp(KeyEvent event) {

        // Back is consumed only to close an open inline panel; otherwise it falls through to the
        // superclass.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (inlineController != null && inlineController.isShowing()) {
                hideFilterOverlay();
                return true;
            }
        }

        // Page keys close any inline panel first, then jump the child fragment's row grid to its
        // first or last row; browseAllFragment must already have been set by onViewCreated.
        if (event.getKeyCode() == KeyEvent.KEYCODE_PAGE_UP) {
            hideFilterOverlay();
            VerticalGridView gridView = browseAllFragment.getRowsSupportFragment().getVerticalGridView();
            keyNavigator.scrollToFirst(gridView);
            return true;
        }

        if (event.getKeyCode() == KeyEvent.KEYCODE_PAGE_DOWN) {
            hideFilterOverlay();
            VerticalGridView gridView = browseAllFragment.getRowsSupportFragment().getVerticalGridView();
            keyNavigator.scrollToLast(gridView);
            return true;
        }

        return super.onKeyUp(event);
    }


    /**
     * As in onRefresh, a visible inline panel is updated when content resumes.
     */
    @Override
    public final void onResumeContent() {
        if (inlineController.isShowing()) {
            inlineController.update();
        }
    }

    /**
     * The callback must be a TvControllerFragment; any other type fails the cast with
     * ClassCastException.
     */
    @Override
    public final void setControlsInterface(ResumeCallback callback) {
        controlsInterface = (TvControllerFragment) callback;
    }

    /**
     * Likewise, the source must be a BrowseController or the cast throws.
     */
    @Override
    public final void setUiFragmentInterface(ContentSource source) {
        uiInterface = (BrowseController) source;
    }

    /**
     * Remove content source object and clear out all content data in place
     */
    public final void resetContent() {
        // Does nothing when there is no content source. Dropping the source makes the next
        // loadContent create a fresh one through createContentSource, and contentList is emptied
        // in place so the same list object stays in use.
        if (contentSource != null) {
            contentSource = null;

            contentList.clear();

            // The follow-up ActionRunnable (code 1) is queued on mainHandler, so it runs after
            // this method returns rather than inside it.
            mainHandler.post(new ActionRunnable(this, 1));
        }
    }

    /**
     * @return An appropriate content card configuration for this sub class.
     */
    public AdapterConfig createAdapterConfig() {
        // The builder starts from the layout type; the record button presenter captures whatever
        // uiInterface and controlsInterface hold at this moment.
        AdapterConfigBuilder builder = new AdapterConfigBuilder(getLayoutType());

        builder.tvRecordButtonPresenter = new RecordKeyController(uiInterface, controlsInterface);

        // Determine if it is compact form factor.
        int layoutType = getLayoutType();
        // Layout types 2 and 5 are marked compact; every other type keeps the builder's default.
        if (layoutType == 2 || layoutType == 5) {
            builder.compact = true;
        }

        // Uses isFilterEnabled, which is separate from the filtersEnabled field that onCreate
        // reads.
        if (isFilterEnabled()) {
            builder.filterEnabled = true;
        }

        builder.showAll = true;

        AdapterConfig config = new AdapterConfig(builder);

        // Item animations are turned off on the finished config before it is returned.
        RowUtils.disableItemAnimations(config);

        return config;
    }

    /**
     * Reads the client config value stored under key s, and only a Map is used: its "genres" and
     * "ratings" entries are copied, and any other keys are ignored. Those two values must be
     * Strings, or the cast throws. Any other value, null included, yields a FilterModel over an
     * empty FilterConfig.
     */
    public final FilterModel buildFilterConfig(String s) {
        Object value = clientConfig.getValue(s);
        FilterConfig config = new FilterConfig();
        if (value instanceof Map) {
            Map<String,Object> results = (Map<String,Object>)value;
            for (Map.Entry<String, Object> stringObjectEntry : results.entrySet()) {
                switch (stringObjectEntry.getKey()) {
                    case "genres":
                        config.setGenres((String) stringObjectEntry.getValue());
                        break;
                    case "ratings":
                        config.setRatings((String) stringObjectEntry.getValue());
                        break;
                }
            }

            return new FilterModel(config);
        } else {
            return new FilterModel(new FilterConfig());
        }
    }

    /**
     * Layout types 1 and 9 use one spacing dimension and every other type uses the other; the
     * result feeds gridAdapter's spacing and the column count in onContentLoaded.
     */
    public final int getColumnSpacing() {
        int layoutType = getLayoutType();
        if (layoutType != 1 && layoutType != 9) {
            return getResources().getDimensionPixelOffset(2131165310);
        } else {
            return getResources().getDimensionPixelOffset(2131165309);
        }
    }

    /**
     * @return The layout type that this view uses to show content.
     */
    public int getLayoutType() {
        // Default type 2, which createAdapterConfig treats as compact; subclasses override it to
        // change card size and spacing.
        return 2;
    }

    public String getEmptyMessage() {
        // Also set as the empty view's text in onCreateView and handed to the app handler by
        // showEmptyState.
        return AppManager.dependencies.getLocalizedStrings().getString(2132017622);
    }

    /**
     * Get a reference to the content source that is associated with this view.
     *
     * @return A subclass of ServiceHolder.
     */
    public abstract ServiceHolder createContentSource();

    /**
     * A no-op before onCreateView has created the controller or while the panel is hidden.
     */
    public final void hideFilterOverlay() {
        if (inlineController != null && inlineController.isShowing()) {
            inlineController.hide();
            inlineController.clear();
        }
    }

    /**
     * Whether or not this view allows filtering content.
     *
     * @return True if we should allow filtering of content.
     */
    public boolean isFilterEnabled() {
        return false;
    }

    /**
     * Set up for a new content request.
     */
    public void loadContent() {

        // The source is created lazily and then kept, so repeated loads reuse it until
        // resetContent drops it; if createContentSource returns null, the empty state is shown
        // instead of loading.
        if (contentSource == null) {
            contentSource = createContentSource();
        }
        if (null != contentSource) {

            int pageSize = this.pageSize;
            // The source's owner must be a ContentDataSource; the page size is pushed to it before
            // every load.
            ContentDataSource source = (ContentDataSource) contentSource.owner;

            source.setPageSize(pageSize);

            // The loading indicator is switched on here; dismiss and onDestroy switch it off.
            setLoadingVisible(true);

            // An older load still in flight is disposed so that only the newest request reports
            // back, for example when a filter change starts a reload before the previous one
            // finished.
            if (null != pendingLoad && !pendingLoad.isDisposed()) {
                DisposableHelper.dispose(pendingLoad);
                pendingLoad = null;
            }

            // The load runs on the background io scheduler, its items are collected into one list,
            // and success or error is delivered on the main thread to the two callbacks, each
            // given this fragment.
            pendingLoad = (ConsumerSingleObserver) source.load(contentSource.value).toList().subscribeOn(BackgroundSchedulers.io)
                    .observeOn(AndroidSchedulers.mainThread()).subscribe(new CallbackDispatcher(this, 0), new MultiTypeCallback(this, 1));
        } else {
            showEmptyState();
        }
    }

    /**
     * Fills the shared AnalyticsLogger navigation and content info for the chosen item;
     * SelectedIndex is the item's position in contentList, or "-1" when the item is not in it.
     */
    public final void logContentSelection(ContentData data) {
        AnalyticsLogger.getInstance().navigationInfo.resetNavigationInfo();
        AnalyticsLogger.getInstance().navigationInfo.SelectedIndex = String.valueOf(contentList.indexOf(data));
        AnalyticsLogger.getInstance().navigationInfo.TileType = NavigationInfo.getTileType(data);
        AnalyticsLogger.getInstance().navigationInfo.TileName = data.title;
        AnalyticsLogger.getInstance().contentInfo.fillTileSelectedContentInfo(data);
        AnalyticsLogger.getInstance().contentInfo.ReferrerCategory = getReferrerCategory().getValue();
        AnalyticsLogger.getInstance().contentInfo.ReferrerModuleID = "No Module (Browse All)";
        EventContext eventContext = AnalyticsLogger.getInstance().eventContext;
        eventContext.setIsScheduledRecordingStatus(RecordingUtils.getScheduledRecordingStatus(data));
    }

    /** A page of the paged row is on screen: its loading state ends. */
    @Override
    public void dismiss() {
        setLoadingVisible(false);
    }

    /** A page of the paged row starts loading. */
    @Override
    public void showLoading() {
        setLoadingVisible(true);
    }

    /**
     * Replaces contentList with the new items and appends them to rowsAdapter2 as rows of
     * columnCount cards starting at rowOffset; an empty list only shows the empty state and leaves
     * both untouched.
     */
    public void onContentLoaded(List<ContentData> list) {
        if (StringUtils.isEmpty(list)) {
            showEmptyState();
        } else {
            // Clearing first keeps contentList equal to this list, so contentList.indexOf gives
            // the item's position in the latest load for selection tracking and analytics.
            if (contentList != null && !contentList.isEmpty()) {
                contentList.clear();
            }
            contentList.addAll(list);
            int size = list.size();
            // Card width depends on the layout type: types 2, 5 and 7 each have their own
            // dimension, and every other type, 1 and 9 included, shares one.
            int layoutType = getLayoutType();
            int cardWidth;
            if (layoutType != 1) {
                if (layoutType == 2) {
                    cardWidth = getResources().getDimensionPixelSize(2131167240);
                } else if (layoutType == 5) {
                    cardWidth = getResources().getDimensionPixelSize(2131167193);
                } else if (layoutType == 7) {
                    cardWidth = getResources().getDimensionPixelSize(2131167099);
                } else if (layoutType != 9) {
                    cardWidth = getResources().getDimensionPixelSize(2131167182);
                } else {
                    cardWidth = getResources().getDimensionPixelSize(2131167182);
                }
            } else {
                cardWidth = getResources().getDimensionPixelSize(2131167182);
            }
            int widthPixels = getResources().getDisplayMetrics().widthPixels;
            int spacing = getColumnSpacing();
            // Example: a 1920-pixel screen with 250-pixel cards and 30-pixel spacing gives 1920 /
            // 280 = 6 columns, and the leftover 1920 - 1680 = 240 pixels becomes 120 pixels of
            // padding on each side.
            columnCount = widthPixels / (cardWidth + spacing);
            // centre the grid by splitting the remaining width on both sides
            int sidePadding = (widthPixels - (spacing + cardWidth) * columnCount) / 2;
            InlineRowPresenter presenter = gridAdapter;
            presenter.leftMargin = sidePadding;
            presenter.rightMargin = sidePadding;
            ServiceHolder holder = contentSource;
            int rowCount;
            // Example with 25 items and 6 columns: while the source has more pages, 25 / 6 = 4
            // full rows are added and the last item gets no row yet; on the last page, (25 + 5) /
            // 6 = 5 rows are added, the fifth holding one item.
            if (holder != null && ((ContentDataSource) holder.owner).hasMorePages()) {
                // only full rows while more pages are pending
                rowCount = size / columnCount;
            } else {
                rowCount = (size + columnCount - 1) / columnCount;
            }
            // Row r takes items from r * columnCount up to the next multiple, capped at size, and
            // is inserted at rowOffset + r so it lands after the filter row when one exists.
            for (int row = 0; row < rowCount; row++) {
                ArrayObjectAdapter rowAdapter = new ArrayObjectAdapter(cardPresenter);
                rowAdapter.addAll(0, list.subList(row * columnCount, Math.min(size, columnCount * (row + 1))));
                rowsAdapter2.add(rowOffset + row, new ListRow(rowAdapter));
            }
        }
    }

    @Override
    public void onItemSelected(Presenter.ViewHolder viewHolder, Object obj, RowPresenter.ViewHolder rowViewHolder, Row row) {
        // Selections that are not ContentData, such as filter items, are ignored.
        if (obj instanceof ContentData) {
            // Stored in contentData, which BrowseListenerAdapter reports to analytics when the
            // inline view attaches.
            contentData = (ContentData) obj;
            ContentData data = contentData;

            // indexOf gives -1 for an item not in contentList, and that value is passed to the
            // tracker unchanged.
            int index = contentList.indexOf(obj);
            if (null != impressionTracker) {
                impressionTracker.load(index);
            }

            // Selecting a card in a content row makes it clickable again and calls cancelPending
            // on the inline controller before deciding whether to show the new item.
            if (rowViewHolder instanceof InlineRowPresenter.InlineViewHolder) {
                viewHolder.view.setClickable(true);
                inlineController.cancelPending();
            }

            // When the controller wants to show this item, selection alone opens the inline panel
            // by running the click path.
            boolean showInline = inlineController.shouldShow(data);
            if (showInline) {
                onItemClicked(viewHolder, obj, rowViewHolder, row);
            }

            // A filter change is reported once, on the first selection after it, and only when the
            // search value has text; the flag is cleared either way.
            if (filterChanged) {
                String search = filterProvider.getSearchValue();
                if (StringUtils.hasText(search)) {
                    AnalyticsLogger.getInstance().navigationInfo.resetNavigationInfo();
                    AnalyticsLogger.getInstance().navigationInfo.Filters = search;
                    AnalyticsLogger.getInstance().navigationInfo.CatalogSection = "NA";

                    AnalyticsLogger.getInstance().sendEvent(new ContentFilterSetEvent());
                }

                filterChanged = false;
            }
        }
    }

    /**
     * emptyView is null until onCreateView, for instance when loadContent runs from onCreate, so
     * then only the message is posted; it goes to the app handler with a 1000 ms delay.
     */
    public final void showEmptyState() {
        if (emptyView != null) {
            emptyView.setVisibility(View.VISIBLE);
        }
        AppManager.dependencyProvider.getAppHandler().postDelayed(1000L, getEmptyMessage());
    }

    public void showLoadError(Throwable throwable) {

        // With no diagnostic code the error code stays empty; otherwise a "NET" RequestTag with
        // that code as its sequence records the throwable and supplies the key shown as the dialog
        // message.
        Integer code = RestUtil.diagnosticCode(throwable);
        String errorCode;
        if (code == null) {
            errorCode = "";
        } else {
            RequestTag tag = new RequestTag("NET");
            tag.sequence = code;
            tag.recordError(throwable);
            errorCode = tag.buildKey();
        }

        ErrorDialog.Builder builder = new ErrorDialog.Builder(MessageText.of("BrowseBaseFragment loadData error: ", throwable));
        builder.setMessage(errorCode);
        // Cancel calls uiInterface.close(true); retry calls loadContent again, which disposes any
        // load still pending before starting a new one.
        builder.setCallback(new ErrorDialog.ErrorDialogCallback() {
            @Override
            public final void onCancel() {
                uiInterface.close(true);
            }

            @Override
            public final void onRetry() {
                loadContent();
            }
        });
        builder.show(getContext());
        builder.commit();
    }

    @Override
    public void onItemClicked(Presenter.ViewHolder viewHolder, Object obj, RowPresenter.ViewHolder rowViewHolder, Row row) {
        if (obj instanceof ContentData) {
            ContentData data = (ContentData) obj;
            // The card is made unclickable while inline info is open, and onItemSelected makes it clickable
            // again on the next selection.
            viewHolder.view.setClickable(false);
            selectedRow = (ListRow) row;
            // The inline panel opens only inside content rows, in the container of that row's view
            // holder, with options built from sectionName.
            if (rowViewHolder instanceof InlineRowPresenter.InlineViewHolder) {
                CymeVanModule module = inlineController;
                SimpleInlineContainer container = ((InlineRowPresenter.InlineViewHolder) rowViewHolder).container;
                InlineOptions options = new InlineOptions(sectionName);
                module.show(container, data, viewHolder.view, options);
            }
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        // instance-level data model
        contentList = new ArrayList<>();
        sessionStore = AppManager.dependencies.getLocalizedStrings();

        // A new view pool is handed to the grid presenter for its rows.
        RecyclerView.RecycledViewPool pool2 = new RecyclerView.RecycledViewPool();

        gridAdapter = new InlineRowPresenter(pool2);
        gridAdapter.horizontalSpacing = getColumnSpacing();
        gridAdapter.negativeTopMargin = 2131167179;

        gridAdapter.maxItemsPerRow = 20;

        // choose the presenter for each type of row object
        ClassPresenterSelector presenterSelector = new ClassPresenterSelector();

        // ClassPresenterSelector matches a row by its class, so the inner FilterRowPresenter row
        // goes to ratingsAdapter while plain content ListRows go to gridAdapter.
        if (filtersEnabled) {
            ratingsAdapter = new app.tv.filter.FilterRowPresenter(filterProvider);
            presenterSelector.addClassPresenter(FilterRowPresenter.class, ratingsAdapter);
        }
        presenterSelector.addClassPresenter(ListRow.class, gridAdapter);
        presenterSelector.addClassPresenter(ContentData.class, cardPresenter);

        RowUtils.disableRowAnimations(presenterSelector);

        // Created before any row is added, because the filter row below and every content row are
        // inserted into it.
        rowsAdapter2 = new ArrayObjectAdapter(presenterSelector);
        cardPresenter = createAdapterConfig();

        if (filtersEnabled) {
            genreSelector = new FilterPresenter(sessionStore, filterProvider);
            filterProvider.listener = this;
            // The filter row holds the all-ratings filter, then the all-genres filter, then one
            // filter per configured genre; onRatingChanged and onGenreChanged rely on this order
            // when they refresh items by index.
            List genreList = kotlin.collections.CollectionsKt.plus((Collection) kotlin.collections.CollectionsKt.listOf(new Filter[]{filterProvider.allRatingFilter, filterProvider.allGenreFilter}), filterProvider.getGenreFilters(filterProvider.config.getGenres()));
            ArrayObjectAdapter adapter = new ArrayObjectAdapter(genreSelector);

            if (StringUtils.isNotEmpty(genreList)) {
                for (Filter filter : (List<Filter>) genreList) {
                    adapter.add(filter);
                }
            }

            filterRow = new FilterRowPresenter(adapter);
            // Added at index 0 before any content loads, so it stays the first row.
            rowsAdapter2.add(0, filterRow);
            ratingsAdapter.filterPresenter = genreSelector;
            // content rows start after the filter row
            rowOffset = 1;
        }

        // The load starts before the view exists; showEmptyState skips the missing emptyView in
        // that case.
        loadContent();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(2131624211, container, false);
        emptyView = (TextView) view.findViewById(2131428383);
        emptyView.setText(getEmptyMessage());
        // loadContent in onCreate normally sets contentSource, so the message shows here only when
        // createContentSource returned null or resetContent dropped the source.
        if (contentSource == null) {
            emptyView.setVisibility(View.VISIBLE);
        }

        // Created only once; a recreated view keeps the existing controller, whose callbacks reach
        // this fragment through BrowseListenerAdapter.
        if (inlineController == null) {
            inlineController = CymeVanFactory.create(uiInterface, controlsInterface, new BrowseListenerAdapter(this));
        }
        return view;
    }

    @Override
    public void onDestroy() {
        // Disposing the pending load first keeps its callbacks from reaching a destroyed fragment.
        if (pendingLoad != null && !pendingLoad.isDisposed()) {
            DisposableHelper.dispose(pendingLoad);
            pendingLoad = null;
        }

        setLoadingVisible(false);

        // Decoded images held in Fresco's memory caches are released along with the screen.
        ImagePipeline imagePipeline = Fresco.getImagePipeline();
        imagePipeline.clearMemoryCaches();

        // The filter model's debounce subscription is disposed and dropped so it does not keep
        // running after the fragment is gone.
        if (filterProvider != null) {
            if (filterProvider.debounceSubscription != null) {
                filterProvider.debounceSubscription.dispose();
            }
            filterProvider.debounceSubscription = null;
        }

        super.onDestroy();
    }


    @Override
    public void onStop() {
        if (null != impressionTracker) {
            // A running page request is stopped before the fragment stops.
            impressionTracker.dispose();
        }

        super.onStop();
    }

    @Override
    @SuppressLint("CommitTransaction")
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        FragmentManager fragmentManager = getChildFragmentManager();

        // Only create new fragment if we aren't already set
        if (fragmentManager.findFragmentByTag("BrowseAllFragment") == null) {
            // A new child fragment gets the section title on both itself and its title view
            // adapter, this fragment as item and selection listener, and rowsAdapter2 as its data.
            BrowseAllFragment browse = new BrowseAllFragment();
            String title = getSectionName(); browse.setTitle(title);
            TitleViewAdapter row = browse.getTitleViewAdapter();
            if (row != null) {
                row.setTitle(title);
            }
            this.browseAllFragment = browse;
            browse.setItemListener(this);

            androidx.leanback.app.DetailsSupportFragment fragment = this.browseAllFragment;
            fragment.setOnItemViewSelectedListener(this);
            fragment.setAdapter(rowsAdapter2);

            // With filters enabled, the child uses a different horizontal spacing resource.
            if (filtersEnabled) {
                browseAllFragment.horizontalSpacingRes = 2131165306;
            }

            androidx.fragment.app.FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.replace(2131428287, browseAllFragment, "BrowseAllFragment");
            // commitNow attaches the child at once, so browseAllFragment is usable, for example by
            // onKeyUp, as soon as this method returns.
            transaction.commitNow();
        } else {
            // After recreation the child already exists, but its listeners and adapter are set
            // again so they point at this fragment instance and its current rowsAdapter2.
            browseAllFragment = (BrowseAllFragment) fragmentManager.findFragmentByTag("BrowseAllFragment");
            browseAllFragment.setItemListener(this);
            browseAllFragment.setOnItemViewSelectedListener(this);
            browseAllFragment.setAdapter(rowsAdapter2);
        }
    }

    /**
     * Supplies the child fragment's title and the default section title.
     */
    public abstract String getSectionName();

    /**
     * The title of the section on screen; by default its name (getSectionName).
     * app.cymevan.SectionFragment gives the module's network title instead.
     */
    public String getSectionTitle() {
        return getSectionName();
    }

    /**
     * Shows items already at hand without loading them, as a finished load does (onContentLoaded):
     * app.cymevan.SectionFragment shows the module's own items this way when it has no content source.
     */
    public final void showContent(List<ContentData> list) {
        onContentLoaded(list);
    }

    /**
     * Read by logContentSelection as the analytics referrer category.
     */
    public abstract ContentInfo.ReferrerCategoryType getReferrerCategory();

    @Override
    public final void onGenreChanged(Filter filter) {
        AnalyticsLogger.getInstance().log("c", "On Genre filter selected: " + filter.getSearchValue());
        // Refreshes every filter item from index 1 on, the all-genres item and the genre items,
        // leaving the rating item at index 0 alone; filterRow exists only when filtersEnabled is
        // set.
        ArrayObjectAdapter entry = (ArrayObjectAdapter) filterRow.getAdapter();
        entry.notifyArrayItemRangeChanged(1, entry.size() - 1);

        // An empty message left from an earlier filter result is hidden before reloading.
        if (emptyView.getVisibility() == View.VISIBLE) {
            emptyView.setVisibility(View.GONE);
        }

        // resetContent then loadContent reloads from a fresh source; filterChanged is set
        // afterwards so the next item selection reports the new filter.
        resetContent();
        loadContent();
        filterChanged = true;
    }

    @Override
    public final void onRatingChanged(Filter filter) {
        AnalyticsLogger.getInstance().log("c", "On Rating filter selected: " + filter.getSearchValue());
        ((ArrayObjectAdapter) filterRow.getAdapter()).notifyArrayItemRangeChanged(0, 1);

        // Same reload as for a genre change, after refreshing only the rating item at index 0.
        resetContent();
        loadContent();
        filterChanged = true;
    }

    /**
     * A ListRow subtype of its own so the presenter selector can tell the filter row apart from
     * content rows; it shares its name with the imported app.tv.filter.FilterRowPresenter, which
     * is written out in full wherever that class is meant.
     */
    public final class FilterRowPresenter extends ListRow {
        public FilterRowPresenter(ObjectAdapter adapter) {
            super(adapter);
        }
    }
}
