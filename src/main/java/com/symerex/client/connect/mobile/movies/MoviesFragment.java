/*
 * Supplies the movie grid screen to BaseContentFragment: a grid adapter that hides channel and
 * airing info, a movie data source paged to fit the column count, the request to load, the filter
 * model and the layout. createRequest does not build a request. It takes the one held by the
 * dataSource field, applies filters when filterEnabled is set, and sets a cache time on its search
 * fallback.
 */
package com.symerex.client.connect.mobile.movies;

import com.symerex.client.connect.core.datasources.CompositeRequest;
import com.symerex.client.connect.core.datasources.ContentDataSource;
import com.symerex.client.connect.core.datasources.ContentDataSourceFactory;
import com.symerex.client.connect.core.ondemand.SearchRequest;
import com.symerex.client.connect.mobile.BaseContentFragment;
import com.symerex.client.connect.mobile.BaseContentFragment2;
import com.symerex.client.connect.mobile.R;
import com.symerex.client.rest.MobiRestConnector;

import app.search.RecordingOptions;

import filter.FilterModel;

import adapter.ContentAdapter;

public class MoviesFragment extends BaseContentFragment {
    /**
     * Static, so the first parsed filter model is shared by every MoviesFragment for the life of
     * the process.
     */
    public static FilterModel filterConfig;

    @Override
    public final BaseContentFragment2 createAdapter() {
        ContentAdapter contentAdapter = new ContentAdapter(getActivity(), R.layout.view_content_grid_item,
                items);
        contentAdapter.showChannelInfo = false;
        contentAdapter.showAiringInfo = false;
        return contentAdapter;
    }

    @Override
    public final ContentDataSource<?> createDataSource() {
        ContentDataSource contentDataSrc = ContentDataSourceFactory.createSource2(ContentDataSource.Type.MOVIE);
        // With 3 columns the page size is 100 - 1 = 99; with 4 columns it is 100. A column count
        // of zero would throw ArithmeticException.
        int i = getResources().getInteger(R.integer.content_grid_cols_num);
        // Page size rounded down to a multiple of the grid column count
        contentDataSrc.setPageSize(100 - (100 % i));
        return contentDataSrc;
    }

    @Override
    public final CompositeRequest createRequest() {
        Object d = dataSource.getRequest();
        // The request must be a CompositeRequest whose fallback is a SearchRequest; any other
        // shape falls through to the IllegalStateException below.
        if (d instanceof CompositeRequest) {
            if (filterEnabled) {
                applyFilters((CompositeRequest) d);
            }
            Object first = ((CompositeRequest) d).fallback;
            if (first instanceof SearchRequest) {
                RecordingOptions options = (SearchRequest) first;
                String cacheTime;
                // While this fragment is selected the search is sent with "no-cache"; otherwise
                // MobiRestConnector's default cache time applies.
                if (this.selected) {
                    cacheTime = "no-cache";
                } else {
                    cacheTime = MobiRestConnector.CACHE_TIME_DEFAULT;
                }
                if (cacheTime != null) {
                    options.cacheTime = cacheTime;
                } else {
                    options.getClass();
                }
                return (CompositeRequest) d;
            }
        }
        throw new IllegalStateException("Expecting Composite request where we first attempt" +
                "popularity & then fallback to search");
    }

    @Override
    public final String getTitle() {
        return "Movies";
    }

    @Override
    public final FilterModel createFilters() {
        // Parsed lazily on first call and reused afterwards.
        if (filterConfig == null) {
            filterConfig = parseFilters("filter_config_movies");
        }
        return filterConfig;
    }

    @Override
    public final int getLayoutId() {
        return R.layout.movies_fragment;
    }
}
