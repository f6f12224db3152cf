package com.symerex.client.connect.mobile;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.dispatch.DispatchingCallback;
import app.disk.LocalizedStrings;
import app.background.BackgroundSchedulers;
import app.scheduler.AndroidSchedulers;
import app.ui.recording.FilterDialog;
import filter.Filter;
import filter.FilterListener;
import filter.FilterModel;

import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.datasources.CompositeRequest;
import com.symerex.client.connect.core.datasources.ContentDataSource;
import com.symerex.client.connect.core.datasources.RecommendationRequest;
import com.symerex.client.connect.core.filters.FilterConfig;
import com.symerex.client.connect.core.log.AppLogger;
import com.symerex.client.connect.core.log.event.browse.ContentFilterSetEvent;
import com.symerex.client.connect.core.ondemand.SearchRequest;
import com.symerex.client.connect.core.recording.SeriesQueryParams;
import com.symerex.client.connect.core.ui.CustomGridView;
import com.symerex.client.connect.core.util.clientconfig.ClientConfig;
import com.symerex.client.util.StringUtils;

import io.reactivex.rxjava3.internal.disposables.DisposableHelper;
import io.reactivex.rxjava3.internal.observers.ConsumerSingleObserver;

import java.util.ArrayList;
import java.util.Map;

/**
 * Common base class for viewing and filtering Content
 */
public abstract class BaseContentFragment extends BaseTabFragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, FilterListener {
    public final ClientConfig clientConfig = AppManager.dependencyProvider.getClientConfig();

    //observer of the running load, disposed when the tab is hidden
    public ConsumerSingleObserver loadObserver;

    //source of the paged content
    public ContentDataSource dataSource;
    //adapter of the grid
    public BaseContentFragment2 adapter;
    //loaded items
    public ArrayList items;

    public CustomGridView gridView;
    public SwipeRefreshLayout refreshLayout;
    public boolean viewAttached;
    public View emptyView;

    //progress spinner shown as grid header while loading
    public ProgressBar progressBar;

    //filter support
    public final LocalizedStrings stringProvider = AppManager.dependencyProvider.getLocalizedStrings();
    public TextView genreView;
    public TextView ratingView;
    public FilterDialog filterDialog = null;

    /**
     * createFilters runs while the base class is being constructed, before the subclass's own
     * field initializers, so an override must not read subclass fields.
     */
    public final FilterModel filters = createFilters();

    @Override
    public final void onNavigate(String action) {
        //if action is dma update, time to refresh; otherwise just update visible items
        if ("com.symerex.mobiconnect.DMA_UPDATE".equals(action)) {
            // onTabShown returns early while a load is running, so a DMA update that arrives
            // mid-load does not start a second one.
            onTabShown();
        } else if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public final void onTabShown() {
        //return if load already in progress
        if (dataSource.loading) {
            return;
        }
        dataSource.load();

        this.fetchItems(true);
    }


    @Override
    public final void onRefresh() {
        // Marks a pull-to-refresh: fetchItems then keeps the current items and data source and
        // hides the progress header, since the refresh layout shows its own spinner.
        selected = true;
        this.onTabShown();
    }

    /**
     * Fetches on the IO scheduler, collects the results into one list and delivers it on the main
     * thread. The observer is kept so setUserVisibleHint can dispose it when the tab is hidden.
     * force is true for a reload and false for appending the next page.
     */
    public final void fetchItems(boolean force) {
        // Only a forced load outside a swipe refresh clears the list and starts over with a new
        // data source.
        if (force && !selected) {
            items.clear();
            //show the first page of the adapter's items again
            adapter.visibleCount = adapter.items == null ? 0 : Math.min(20, adapter.items.size());
            adapter.notifyDataSetChanged();
            dataSource = createDataSource();
        }

        //show the progress header unless a refresh is running
        progressBar.setVisibility(selected ? View.GONE : View.VISIBLE);

        //start async load
        loadObserver = (ConsumerSingleObserver) dataSource
                .fetch(createRequest())
                .toList()
                .subscribeOn(BackgroundSchedulers.io)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        new LoadedContentConsumer(this, force),
                        new DispatchingCallback(this, 20)
                );
    }

    /**
     * Ends both loading indicators and clears selected, so the next forced fetch resets the list
     * again.
     */
    public final void finishRefresh() {
        progressBar.setVisibility(View.GONE);
        // position only grows and keeps the furthest item the user has seen.
        position = Math.max(gridView.getLastVisiblePosition(), position);
        refreshLayout.setRefreshing(false);
        selected = false;
    }


    /**
     * Clears the filter listener
     */
    @Override
    public final void onDestroy() {
        // Drops the listener set in onCreate so the filter model no longer calls back into this
        // fragment.
        filters.listener = null;
        super.onDestroy();
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutId(), container, false);

        View filterPanel = view.findViewById(R.id.filter_panel);
        emptyView = view.findViewById(R.id.empty_view);
        gridView = view.findViewById(R.id.my_content_fragment);
        // A new spinner is made for each view, and onDestroyView removes it from the grid by
        // identity.
        progressBar = new ProgressBar(getActivity());
        progressBar.setIndeterminate(true);
        progressBar.setVisibility(View.GONE);

        //add the progress bar as a full width grid header
        ListAdapter listAdapter = gridView.getAdapter();
        // The grid wraps its adapter in a HeaderAdapter only when headers exist at setAdapter
        // time. A plain adapter set earlier cannot take the header.
        if (listAdapter != null && !(listAdapter instanceof CustomGridView.HeaderAdapter)) {
            throw new IllegalStateException("Cannot add header view to grid -- setAdapter has already been called.");
        }
        ViewGroup.LayoutParams layoutParams = progressBar.getLayoutParams();
        CustomGridView.HeaderInfo headerInfo = new CustomGridView.HeaderInfo();
        CustomGridView.HeaderContainer headerContainer = gridView.new HeaderContainer(gridView.getContext());
        if (layoutParams != null) {
            progressBar.setLayoutParams(new FrameLayout.LayoutParams(layoutParams.width, layoutParams.height));
            headerContainer.setLayoutParams(new AbsListView.LayoutParams(layoutParams.width, layoutParams.height));
        }
        headerContainer.addView(progressBar);
        headerInfo.view = progressBar;
        headerInfo.container = headerContainer;
        headerInfo.selectable = true;
        // Registered before setAdapter so the wrapping adapter includes the spinner as a header.
        gridView.headerInfos.add(headerInfo);
        // The grid already has a HeaderAdapter, for example when the view is recreated, so it is
        // told to pick up the new header.
        if (listAdapter != null) {
            ((CustomGridView.HeaderAdapter) listAdapter).observable.notifyChanged();
        }

        // The adapter comes from onCreate and is reused each time the view is recreated.
        gridView.setAdapter(adapter);
        gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
                //stop scrolling
                if (AbsListView.OnScrollListener.SCROLL_STATE_IDLE == i) {
                    position = Math.max(gridView.getLastVisiblePosition(), position);
                }
            }

            // Fires when the last visible position is within 8 of the adapter count. Local items
            // are revealed first, then the next page is fetched.
            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                //prompt more cms items at the rear (8 before the end)
                if (!adapter.isEmpty()
                        && (firstVisibleItem + visibleItemCount) > adapter.getCount() - 8) {
                    //first load local items and add more entries when passing the end
                    if (adapter.items.size() != adapter.visibleCount) {
                        // Reveals at most 20 more, e.g. 55 items: visibleCount goes 20, 40, 55.
                        adapter.visibleCount = adapter.visibleCount + Math.min((adapter.items.size() - adapter.visibleCount), 20);
                        adapter.notifyDataSetChanged();
                    }
                    //when load condition is met independent of local item list
                    if (!dataSource.loading && dataSource.hasMore() && (adapter.items.size() - adapter.visibleCount) <= 20) {
                        // Shows the progress header, and force false appends to the list instead
                        // of replacing it.
                        selected = false;
                        fetchItems(false);
                    }
                }
            }
        });

        refreshLayout = view.findViewById(R.id.my_content_swipe_refresh);
        refreshLayout.setColorSchemeResources(R.color.colorAccent);
        refreshLayout.setOnRefreshListener(this);
        selected = false;

        // Loads only if setUserVisibleHint has not already triggered a load and there is nothing
        // to show. Retained items are not reloaded.
        if (!viewAttached && items.isEmpty()) {
            onTabShown();
        }

        // filterEnabled is set in onCreate, which runs before onCreateView.
        if (filterEnabled) {
            filterPanel.setVisibility(View.VISIBLE);

            ratingView = view.findViewById(R.id.filter_rating);
            ratingView.setOnClickListener(this);
            updateRatingLabel();

            genreView = view.findViewById(R.id.filter_genre);
            genreView.setOnClickListener(this);
            updateGenreLabel();
        } else {
            filterPanel.setVisibility(View.GONE);
        }

        return view;
    }

    @Override
    public final void onDestroyView() {
        refreshLayout.setOnRefreshListener(null);
        //remove the progress header from the grid and from its wrapping adapter
        ArrayList headerInfos = gridView.headerInfos;
        // The spinner is removed from both the wrapping adapter's list and the grid's own list,
        // matched by identity. Only the first match is removed.
        if (!headerInfos.isEmpty()) {
            ListAdapter listAdapter = gridView.getAdapter();
            if (listAdapter != null) {
                CustomGridView.HeaderAdapter headerAdapter = (CustomGridView.HeaderAdapter) listAdapter;
                ArrayList headers = headerAdapter.headers;
                for (int i = 0; i < headers.size(); i++) {
                    if (((CustomGridView.HeaderInfo) headers.get(i)).view == progressBar) {
                        headers.remove(i);
                        // Selectability of all headers and footers is recomputed now that the
                        // spinner is gone.
                        headerAdapter.allSelectable = CustomGridView.HeaderAdapter.areAllSelectable(headerAdapter.footers)
                                && CustomGridView.HeaderAdapter.areAllSelectable(headers);
                        headerAdapter.observable.notifyChanged();
                        break;
                    }
                }
            }
            for (int i = 0; i < headerInfos.size(); i++) {
                if (((CustomGridView.HeaderInfo) headerInfos.get(i)).view == progressBar) {
                    headerInfos.remove(i);
                    break;
                }
            }
        }
        // The listener refers to this fragment's grid and adapter, so it is detached together with
        // the view.
        gridView.setOnScrollListener(null);
        super.onDestroyView();
    }

    /**
     * build content request for async tasks
     * @return compositeRequest
     */
    public abstract CompositeRequest createRequest();
    /**
     * build the adapter for the grid
     * @return adapter
     */
    public abstract BaseContentFragment2 createAdapter();
    /**
     * build the data source for the grid
     * @return dataSource
     */
    public abstract ContentDataSource<?> createDataSource();
    /**
     * build the filter model of this page
     * @return FilterModel
     */
    public abstract FilterModel createFilters();

    /**
     * adds the active filters to the request
     */
    public final void applyFilters(CompositeRequest request) {
        /* add the active filters to the request in order to restrict the results;
        empty values are skipped
        */
        final SeriesQueryParams recommendationRequest = (RecommendationRequest) request.recommendation;
        // The request must carry a RecommendationRequest and a SearchRequest, otherwise these
        // casts throw ClassCastException.
        final SeriesQueryParams searchRequest = (SearchRequest) request.search;
        final FilterModel froUtil = filters;

        //rating filter
        Filter ratingModel = froUtil.getActiveRating();
        if (ratingModel != null) {
            // getSearchValue must not be null. An empty value means "no filter" and adds nothing,
            // matching updateRatingLabel.
            if (!ratingModel.getSearchValue().isEmpty()) {
                // The same value goes to both requests under different parameter names.
                recommendationRequest.put("parental_rating", ratingModel.getSearchValue(), false);
                searchRequest.put("child_protection_rating", ratingModel.getSearchValue(), false);
            }
        }

        //genre filter
        Filter genreModel = froUtil.getActiveGenre();
        if (genreModel != null) {
            if (!genreModel.getSearchValue().isEmpty()) {
                // Same rule as the rating: an empty genre value adds nothing, and the two requests
                // use different parameter names.
                recommendationRequest.put("genre", genreModel.getSearchValue(), false);
                searchRequest.put("genre_list", genreModel.getSearchValue(), false);
            }
        }

    }

    /**
     * show the filter dialog for the clicked filter label
     *
     * @param v clicked view
     */
    @Override
    public final void onClick(View v) {
        // Each click makes a new dialog. Only the latest is kept, and the change callbacks dismiss
        // that one.
        if (v.getId() == R.id.filter_genre) {
            filterDialog = new FilterDialog(filters, getContext());
            filterDialog.filterType = "Genre";
            filterDialog.show();
        } else if (v.getId() == R.id.filter_rating) {
            filterDialog = new FilterDialog(filters, getContext());
            filterDialog.filterType = "Rating";
            filterDialog.show();
        }
    }

    /**
     * provide grid view id
     * @return inflated layout id
     */
    public int getLayoutId() {
        return R.layout.fragment_all;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //create the list, adapter and data source when there are no items yet
        if (items == null || items.isEmpty()) {
            items = new ArrayList<>();
            adapter = createAdapter();
            dataSource = createDataSource();
        }

        //check whether the filter feature is enabled
        filterEnabled = clientConfig.isEnabled("enable_filter_feature_shows_movies");

        // Change callbacks only reach this fragment when the feature is enabled.
        if (filterEnabled) {
            filters.listener = this;
        }
    }

    @Override
    public final void setUserVisibleHint(boolean visible) {
        super.setUserVisibleHint(visible);
        // cancel the running load as early as possible when the tab is hidden
        if (getView() != null) {
            viewAttached = true;

            //load when the tab becomes visible without items
            if (getUserVisibleHint() && items != null && items.isEmpty()) {
                onTabShown();
                return;
            }

            if (!getUserVisibleHint()) {
                //cancel the running load
                if (loadObserver != null && dataSource != null && dataSource.loading) {
                    // Disposing stops delivery, so LoadedContentConsumer is not called for this
                    // load.
                    DisposableHelper.dispose(loadObserver);

                    //remove spinner if refreshing
                    if (refreshLayout != null && refreshLayout.isRefreshing()) {
                        // A refresh spinner would otherwise stay visible, since the disposed load
                        // never finishes it.
                        finishRefresh();
                    }
                }
            }
        } else {
            viewAttached = false;
        }
    }

    /**
     * Called when the genre needs to change
     * @param genreModel the new genre
     */
    @Override
    public final void onGenreChanged(Filter genreModel) {
        if (filterDialog != null) {
            filterDialog.dismiss();
        }
        updateGenreLabel();
        // Reloads from the start unless a swipe refresh is running.
        fetchItems(true);
        reportFilters();
    }

    /**
     * Called when the rating needs to change
     *
     * @param ratingModel the new rating
     */
    @Override
    public final void onRatingChanged(Filter ratingModel) {
        if (filterDialog != null) {
            filterDialog.dismiss();
        }
        updateRatingLabel();
        fetchItems(true);
        reportFilters();
    }

    /**
     * a convenience method to log analytics if a filter has changed
     */
    public final void reportFilters() {
        // An empty query is not logged, so clearing every filter sends no event.
        String genre = filters.buildFilterQuery();

        if (StringUtils.isNotEmpty(genre)) {
            //log filter information
            AppLogger.getInstance().navigationInfo.resetNavigationInfo();
            AppLogger.getInstance().navigationInfo.Filters = genre;
            AppLogger.getInstance().navigationInfo.CatalogSection = "NA";
            AppLogger.getInstance().logEvent(new ContentFilterSetEvent());
        }
    }

    /**
     * update button label with next selected filter
     */
    public final void updateGenreLabel() {
        final LocalizedStrings stringProvider = this.stringProvider;

        Filter genreModel = filters.getActiveGenre();

        // An empty search value counts as no filter and shows the generic label, the same rule
        // applyFilters uses.
        if (genreModel != null && StringUtils.isNotEmpty(genreModel.getSearchValue())) {
            genreView.setText(stringProvider.lookupString(genreModel.getDictionaryKey()));
        } else {
            genreView.setText(stringProvider.resolveString(R.string.genre_option));
        }
    }

    /**
     * update button label with next selected filter
     */
    public final void updateRatingLabel() {
        final LocalizedStrings stringProvider = this.stringProvider;

        Filter ratingModel = filters.getActiveRating();

        if (ratingModel != null && StringUtils.isNotEmpty(ratingModel.getSearchValue())) {
            ratingView.setText(stringProvider.lookupString(ratingModel.getDictionaryKey()));
        } else {
            ratingView.setText(stringProvider.resolveString(R.string.audience_rat_option));
        }
    }

    /**
     * Set in onCreate from client config, and read by onCreateView.
     */
    public boolean filterEnabled = false;

    /**
     * convenience method to parse namespace and create filter model out of rating and genre
     * @param namespace client config key of the filter settings
     * @return initialized FilterModel instance
     */
    public final FilterModel parseFilters(final String namespace) {

        Object filter = clientConfig.getValue(namespace);
        FilterConfig filterConfig = new FilterConfig();

        // Any config value that is not a map yields a model with a default FilterConfig.
        if (filter instanceof Map) {
            for (Object entryObj : ((Map) filter).entrySet()) {
                Map.Entry entry = (Map.Entry) entryObj;
                // Keys and values must be Strings or the casts throw. Unknown keys are ignored,
                // and a null key throws in the switch.
                String key = (String) entry.getKey();
                switch (key) {
                    case "genres":
                        filterConfig.setGenres((String) entry.getValue());
                        break;
                    case "ratings":
                        filterConfig.setRatings((String) entry.getValue());
                        break;
                }
            }

            return new FilterModel(filterConfig);
        } else {
            return new FilterModel(new FilterConfig());
        }
    }
}
