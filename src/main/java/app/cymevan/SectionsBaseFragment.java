/*
 * Hosts a Leanback rows page built from aggregator sections and ties it to an inline player.
 * onCreate builds the rows adapter and asks the subclass for its TitledContent. onViewCreated adds
 * or reattaches the child TitledBrowseFragment, gives it that adapter, and starts loading when no
 * sections are held. The sections list and the adapter rows are kept in the same order while
 * observers insert, replace or remove sections. Selection and click handlers record the focused
 * content, the clicked row and a referrer, then play inline or open another screen.
 */
package app.cymevan;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentManager;
import androidx.leanback.app.BrandedSupportFragment;
import androidx.leanback.app.DetailsSupportFragment;
import androidx.leanback.app.RowsSupportFragment;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.BaseGridView;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ObjectAdapter;
import androidx.leanback.widget.OnItemViewClickedListener;
import androidx.leanback.widget.OnItemViewSelectedListener;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;
import androidx.leanback.widget.VerticalGridView;
import androidx.lifecycle.ViewModelProvider;
import app.browse.TitledBrowseFragment;

import app.aggregator.tiles.TileSection;
import content.model.TitledContent;
import app.dispatch3.TaskDispatcher;
import app.recording.series.RecordKeyController;
import app.recordings.tabs.RecordedMoviesTab;
import app.recordings.tabs.RecordedSeriesTab;
import app.recordings.tabs.RecordingsBaseFragment;
import app.rows.RowUtils;
import app.screens.FragmentUpdateObserver;
import app.screens.PlaybackBaseFragment;
import app.subnav.SubNavigationFragment;
import app.tiles.ActionButtonTile;
import app.tv.filter.AdData;
import app.tv.filter.ButtonPresenter;
import app.tv.filter.ContentPresenter;
import app.tv.filter.InlineRowPresenter;
import app.ui.util.ScrollUtils;

import badge.ContentOpener;

import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.inline.SimpleInlineContainer;
import com.symerex.client.connect.core.log.AppLogger;
import com.symerex.client.connect.core.log.event.payload.ContentInfo;
import com.symerex.client.connect.core.log.event.payload.ReferrerInfo;
import com.symerex.client.connect.core.ui.ContentLabels;
import com.symerex.client.util.StringUtils;

import tv.inline.InlineOptions;

import java.util.ArrayList;
import java.util.List;

public abstract class SectionsBaseFragment extends PlaybackBaseFragment implements OnItemViewClickedListener, OnItemViewSelectedListener, ContentOpener {
    public static final int DEFAULT_ORDER = 0;
    /**
     * TileSection entries in the same order as the rows of rowsAdapter, so index i of one matches
     * row i of the other; SectionsObserver relies on this when it replaces or removes a row by
     * index.
     */
    public final ArrayList sections = new ArrayList();
    /**
     * Ordered sections the page expects; SectionsObserver adds a new section only when its key
     * appears here, and uses this order to place it.
     */
    public final ArrayList pendingSections = new ArrayList();
    public TaskDispatcher recycledViewPool;
    /**
     * Created once in onCreateView and kept across view recreation; many handlers call it without
     * a null check, so they must run after onCreateView.
     */
    public CymeVanModule inlinePlayer;
    public RecordKeyController navigationTracker;
    public TitledBrowseFragment modules;
    public View emptyView;
    public final ReferrerInfo referrer = new ReferrerInfo();
    public RecordingsViewModel viewModel;
    /**
     * Handle of the current section load; SectionsObserver.onSubscribe stores it, and
     * loadAllSections and onDestroy dispose it.
     */
    public io.reactivex.rxjava3.disposables.Disposable loadDisposable;
    /**
     * Section of the last click; it is reset to null at the start of each onItemClicked and read
     * by ModulesCallbacks.onContentLoaded.
     */
    public TileSection selectedSection;
    /**
     * Row index of the last click, which ModulesCallbacks.onReady uses to bind that row to the
     * inline player.
     */
    public int rowIndex;
    public ArrayObjectAdapter rowsAdapter;
    public TitledContent dataSource;
    public String networkId;
    public String networkTitle;
    /**
     * Both are set to this in onCreate and handed to the modules fragment in onViewCreated as the
     * click and selection listeners.
     */
    public SectionsBaseFragment sectionListener;
    public SectionsBaseFragment presenterListener;
    /**
     * Item index within the clicked row; isFocusedItemPlayable checks it against a row adapter's
     * bounds.
     */
    public int selectedPosition;
    public final ScrollUtils keyNavigator = new ScrollUtils();

    public static void reportLoadFailure(SectionsBaseFragment sectionsBaseFragment, Throwable throwable) {
        // Acts only when no section was loaded; if sections are already shown, a failure leaves
        // them on screen with no toast.
        if (StringUtils.isEmpty(sectionsBaseFragment.sections)) {
            sectionsBaseFragment.rowsAdapter.clear();
            sectionsBaseFragment.emptyView.setVisibility(View.VISIBLE);
            // The toast is shown for 1000 ms with the generic error text.
            AppManager.services.getToaster().show(1000L, AppManager.dependencies.getTextResolver().getText(R.string.generic_error));
            if (throwable != null) {
                AppLogger.getInstance().logFormatted("e", "Error occurs on onAllSectionsLoaded() : {}", throwable);
            }
        }
    }

    public abstract TitledContent createSectionData();

    public void readArguments() {
        // Without arguments, networkId and networkTitle stay null, and a null networkId then
        // reaches InlineOptions and network label resolving.
        if (getArguments() != null) {
            this.networkId = getArguments().getString("network");
            this.networkTitle = getArguments().getString("network_title");
        }
    }

    /**
     * Subclasses may override this to supply another TitledBrowseFragment; onViewCreated calls it
     * only when no fragment with the tag exists.
     */
    public TitledBrowseFragment createModulesFragment() {
        return new TitledBrowseFragment();
    }

    @Override
    public final void onRefresh() {
        if (this.inlinePlayer.isActive()) {
            this.inlinePlayer.refresh();
        }
    }

    @Override
    public final boolean onKeyUp(KeyEvent event) {
        // Back hides the loading indicator; the key is consumed only when an active inline player
        // was stopped, and otherwise goes on to the base class.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            setLoadingVisible(false);
            if (this.inlinePlayer.isActive()) {
                clearInlineState();
                return true;
            }
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_PAGE_UP) {
            // Paging stops inline playback first, then jumps to the first or last row; both paging
            // keys are always consumed.
            clearInlineState();
            final VerticalGridView verticalGridView = this.modules.getRowsSupportFragment().getVerticalGridView();
            keyNavigator.scrollToFirst(verticalGridView);
            return true;
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_PAGE_DOWN) {
            clearInlineState();
            final VerticalGridView verticalGridView2 = this.modules.getRowsSupportFragment().getVerticalGridView();
            keyNavigator.scrollToLast(verticalGridView2);
            return true;
        }
        return super.onKeyUp(event);
    }

    public final void clearInlineState() {
        if (this.inlinePlayer.isActive()) {
            // The player is released before it is dismissed; nothing happens when it is not
            // active.
            this.inlinePlayer.release();
            this.inlinePlayer.dismiss();
        }
    }

    @Override
    public final void onResumeContent() {
        loadAllSections();
    }

    public final void loadAllSections() {
        // Disposes an earlier load so it stops delivering sections before a new subscription
        // starts.
        if (this.loadDisposable != null) {
            this.loadDisposable.dispose();
            this.loadDisposable = null;
        }
        setLoadingVisible(true);
        // Results are observed on the Android main thread because the subscriber changes views and
        // adapters.
        this.dataSource.loadSections().observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new ModulesSubscriber(this));
    }

    @Override
    public final void onItemSelected(Presenter.ViewHolder viewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Row row) {
        Row listRow = row;
        if (item instanceof ContentData) {
            // Kept for ModulesCallbacks.onHidden, which reports it to the content logger.
            this.contentData = (ContentData) item;
            // Inline rows make the tile clickable again, since onItemClicked turns clicking off,
            // and get the player ready.
            if (rowViewHolder instanceof InlineRowPresenter.InlineViewHolder) {
                viewHolder.view.setClickable(true);
                this.inlinePlayer.prepare();
            }
            // Playable items go straight to onItemClicked, which starts inline playback for inline rows.
            if (this.inlinePlayer.canPlay(this.contentData)) {
                onItemClicked(viewHolder, item, rowViewHolder, listRow);
            }
        } else if (this.inlinePlayer != null) {
            // Selecting anything other than ContentData dismisses the inline player.
            this.inlinePlayer.dismiss();
        }
        // Runs on every selection so the full-bleed scroll strategy stays applied.
        applyFullBleedScroll();
    }

    @SuppressLint({"RestrictedApi"})
    public final void applyFullBleedScroll() {
        ArrayList sectionList = this.sections;
        // Only a page whose first section uses the "full_bleed" template changes its scroll
        // strategy; 1 is BaseGridView.FOCUS_SCROLL_ITEM.
        if (StringUtils.isNotEmpty(sectionList) && "full_bleed".equals(((TileSection) sectionList.get(0)).templateId)) {
            RowsSupportFragment rowsFragment = this.modules.getRowsSupportFragment();
            BaseGridView baseGridView = rowsFragment != null ? rowsFragment.getVerticalGridView() : null;
            if (baseGridView != null) {
                baseGridView.setFocusScrollStrategy(1);
            }
        }
    }

    /**
     * Returns null when the adapter is missing, index is past the last row, or the row is not a
     * ListRow with an ArrayObjectAdapter.
     */
    public final ArrayObjectAdapter getRowAt(int index) {
        ArrayObjectAdapter adapter = null;
        if (!(this.rowsAdapter == null || this.rowsAdapter.size() <= index || !(this.rowsAdapter.get(index) instanceof ListRow))) {
            ObjectAdapter rowAdapter = ((ListRow) this.rowsAdapter.get(index)).getAdapter();
            if (rowAdapter instanceof ArrayObjectAdapter) {
                adapter = (ArrayObjectAdapter) rowAdapter;
            }
        }
        return adapter;
    }

    @Override
    public final void onItemClicked(Presenter.ViewHolder viewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Row row) {
        TileSection section = null;
        // Cleared first so that a click on a non-ContentData item, or with no uiInterface, leaves
        // no old section behind for ModulesCallbacks.
        this.selectedSection = null;
        if ((item instanceof ContentData) && this.uiInterface != null) {
            ContentData data = (ContentData) item;
            ListRow listRow = (ListRow) row;
            this.selectedPosition = RowUtils.indexOfContent(data, listRow);
            this.rowIndex = this.rowsAdapter.indexOf(row);
            // Rows and sections share indexes, so the clicked row's index selects its section.
            if (this.rowIndex < this.sections.size()) {
                section = (TileSection) this.sections.get(this.rowIndex);
            }
            this.selectedSection = section;
            this.referrer.ReferrerCategory = ContentInfo.ReferrerCategoryType.IN_APP.getValue();
            this.referrer.ReferrerSourceTitle = this.selectedSection.title;
            this.referrer.ReferrerSourceQuery = this.selectedSection.query;
            // Positions are stored 1-based: the first item of the third row gives
            // ReferrerRowPosition "3" and ReferrerSourceListItemPosition "1".
            this.referrer.ReferrerRowPosition = Integer.toString(this.rowsAdapter.indexOf(listRow) + 1);
            this.referrer.ReferrerSourceTemplateId = section.templateId;
            this.referrer.ReferrerSourceListItemPosition = Integer.toString(RowUtils.indexOfContent(data, listRow) + 1);
            AppLogger.getInstance().referrerInfo.fillWith(this.referrer);
            // A "See More" tile opens a full list. The two recently-recorded keys open the movies
            // or series recordings tab, and any other key opens a SectionFragment for this section
            // tagged "home".
            if ("See More".equals(data.name)) {
                String str = section.key;
                if (str.equals("recently_recorded_movies")) {
                    RecordingsBaseFragment fragment = new RecordedMoviesTab();
                    fragment.showDetails = false;
                    this.uiInterface.show(fragment, true);
                } else if (str.equals("recently_recorded_series")) {
                    RecordingsBaseFragment fragment = new RecordedSeriesTab();
                    fragment.showDetails = false;
                    this.uiInterface.show(fragment, true);
                } else {
                    SectionFragment fragment = new SectionFragment();
                    fragment.uiTag = "home";
                    fragment.moduleData = section;
                    fragment.sectionName = this.networkId;
                    this.uiInterface.show(fragment, true);
                }
            } else if (rowViewHolder instanceof InlineRowPresenter.InlineViewHolder) {
                InlineRowPresenter.InlineViewHolder inlineHolder = (InlineRowPresenter.InlineViewHolder) rowViewHolder;
                // The tile stays unclickable until onItemSelected turns clicking back on.
                viewHolder.view.setClickable(false);
                if (ContentData.Type.NETWORK == data.type) {
                    openNetworkDetails(data);
                } else if (ContentData.Type.SERVICE == data.type) {
                    openServiceDetails(data.getServiceId());
                } else if (ContentData.Type.ACTION_BUTTON == data.type) {
                    new ArrayList<>();
                    if (ContentData.Type.ACTION_BUTTON == data.type && data.getActionButton() != null) {
                        AppLogger.getInstance().logMessage("e", "Sub-navigation Selected - " + data.getActionButton().title);
                        ActionButtonTile actionButtonTile = data.getActionButton();
                        SubNavigationFragment fragment = new SubNavigationFragment(actionButtonTile);
                        this.uiInterface.show(fragment, true);
                    }
                } else {
                    // Any other content plays inline inside the row's container, with options
                    // built from this page's networkId.
                    CymeVanModule cymeVanModule = this.inlinePlayer;
                    SimpleInlineContainer container = inlineHolder.container;
                    InlineOptions inlineOptions = new InlineOptions(this.networkId);
                    cymeVanModule.play(container, data, viewHolder.view, inlineOptions);
                }
            }
        }
    }

    @Override
    public final void openContent(ContentData contentData, String network) {
        if (this.uiInterface != null && contentData != null) {
            Bundle bundle = new Bundle();
            // A NETWORK item is labelled with its own name, and a blank label is left out of the
            // bundle.
            String networkLabel = ContentLabels.NetworkLabelResolver.resolve(contentData, network);
            if (ContentData.Type.NETWORK == contentData.type) {
                networkLabel = contentData.name;
            }
            if (StringUtils.isNotBlank(networkLabel)) {
                bundle.putString("network", networkLabel);
            }
            this.uiInterface.openDetails(contentData, bundle);
        }
    }

    public final boolean isFocusedItemPlayable(ArrayObjectAdapter adapter) {
        // selectedPosition must lie inside the adapter and point at ContentData; otherwise the
        // result is false without asking the player.
        if (adapter != null && adapter.size() > this.selectedPosition && this.selectedPosition > -1 && (adapter.get(this.selectedPosition) instanceof ContentData)) {
            return this.inlinePlayer.canPlay((ContentData) adapter.get(this.selectedPosition));
        }
        return false;
    }

    public final boolean addFullBleedRow(TileSection tileSection) {
        // Full-bleed rows are appended at the end of rowsAdapter, not at the section's index; on a
        // page titled "Network Page" the section is first marked as a network page.
        if ("full_bleed".equals(tileSection.templateId)) {
            if ("Network Page".equals(getTitle())) {
                tileSection.networkPage = true;
            }
            this.rowsAdapter.add(new ContentPresenter.Item(tileSection));
            return true;
        }
        return false;
    }

    public final boolean addButtonRow(TileSection tileSection) {
        // Button rows need items; an empty button section returns false, and SectionsObserver then
        // builds a regular row instead.
        if ("button_horizontal".equals(tileSection.templateId)) {
            List items = tileSection.items;
            if (StringUtils.hasElements(items)) {
                ArrayObjectAdapter adapter = new ArrayObjectAdapter(new ButtonPresenter(this));
                for (ContentData data : (List<ContentData>) items) {
                    adapter.add(data);
                }
                // This row is also appended at the end of rowsAdapter, wrapped as AdData with no
                // header.
                this.rowsAdapter.add(new AdData(null, adapter));
                return true;
            }
        }
        return false;
    }

    @Override
    public String getTitle() {
        // Reads dataSource, so it works only after onCreate.
        return this.dataSource.getDescription();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are read before createSectionData, so networkId and networkTitle are already
        // set when the subclass builds its data.
        readArguments();
        this.sectionListener = this;
        this.presenterListener = this;
        CymeVanPresenterSelector cymeVanPresenterSelector = new CymeVanPresenterSelector(getContext(), this);
        // Row animations are turned off on the presenter selector before the adapter uses it.
        RowUtils.disableRowAnimations(cymeVanPresenterSelector);
        // The adapter exists before onViewCreated hands it to the modules fragment and before any
        // section arrives.
        this.rowsAdapter = new ArrayObjectAdapter(cymeVanPresenterSelector);
        this.dataSource = createSectionData();
        this.recycledViewPool = new TaskDispatcher((byte) 0, 7);
        // The dispatcher, which later builds section rows, gets a fresh SparseArray for
        // targetSize.
        this.recycledViewPool.targetSize = new SparseArray<>();
        this.navigationTracker = new RecordKeyController(this.uiInterface, this.controlsInterface);
        // Scoped to this fragment; statusMessages updates reach the FragmentUpdateObserver while
        // this fragment's lifecycle is active.
        this.viewModel = new ViewModelProvider(this).get(RecordingsViewModel.class);
        this.viewModel.statusMessages.observe(this, new FragmentUpdateObserver(this, 1));
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.sections, container, false);
        this.emptyView = view.findViewById(R.id.messageEmptySection);
        // Kept across view recreation so the player and its callbacks survive a new view.
        if (this.inlinePlayer == null) {
            this.inlinePlayer = CymeVanFactory.createCymeVanModule(this.uiInterface, this.controlsInterface, new ModulesCallbacks(this));
        }
        return view;
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Stops a pending load so no result reaches this fragment after it is destroyed.
        if (this.loadDisposable != null) {
            this.loadDisposable.dispose();
            this.loadDisposable = null;
        }
    }

    @Override
    public final void onStart() {
        super.onStart();
        // The title is hidden when focus starts below the second row.
        if (this.modules != null && this.modules.getSelectedPosition() > 1) {
            this.modules.getTitleView().setVisibility(View.INVISIBLE);
        }
    }

    @Override
    @SuppressLint({"CommitTransaction"})
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        FragmentManager childFragmentManager = getChildFragmentManager();
        // After recreation, the child fragment already exists under "ModulesFragment" and is
        // reused rather than added twice. Its listeners, adapter and title are set again because
        // this fragment instance is new.
        if (childFragmentManager.findFragmentByTag("ModulesFragment") == null) {
            this.modules = createModulesFragment();
            this.modules.setOnItemViewClickedListener(this.sectionListener);
            DetailsSupportFragment listFragment = this.modules;
            listFragment.setOnItemViewSelectedListener(this.presenterListener);
            listFragment.setAdapter(this.rowsAdapter);
            BrandedSupportFragment titledFragment = this.modules;
            titledFragment.setTitle(this.dataSource.getTitle());
            androidx.fragment.app.FragmentTransaction transaction = childFragmentManager.beginTransaction();
            transaction.add(R.id.modules_fragment, this.modules, "ModulesFragment");
            transaction.commit();
        } else {
            this.modules = (TitledBrowseFragment) childFragmentManager.findFragmentByTag("ModulesFragment");
            this.modules.setOnItemViewClickedListener(this.sectionListener);
            this.modules.setOnItemViewSelectedListener(this.presenterListener);
            this.modules.setAdapter(this.rowsAdapter);
            this.modules.setTitle(this.dataSource.getTitle());
        }
        // Loads only on an empty page, whereas onResumeContent reloads every time.
        if (StringUtils.isEmpty(this.sections)) {
            loadAllSections();
        }
    }

    /**
     * Whether adapter is the row in focus now (the row DrmSessionTask kind 1 saw focused before a
     * section was inserted still holds the focus). DrmSessionTask is its only user.
     */
    public final boolean isActiveAdapter(ArrayObjectAdapter adapter) {
        return adapter != null && adapter == getRowAt(this.modules.getSelectedPosition());
    }

    /** Rebinds every row of the page (DrmSessionTask kind 1, its only user, after the focus moved). */
    public final void refreshRows() {
        if (this.rowsAdapter != null) {
            this.rowsAdapter.notifyArrayItemRangeChanged(0, this.rowsAdapter.size());
        }
    }
}
