/*
 * Base for sources that send a SearchRequest to the on-demand search API and map each response
 * through SessionMapper with this source. Before sending, load adds paging, a default region, the
 * user's preferences and any excluded genres. Subclasses supply the request and may override load.
 */
package com.symerex.client.connect.core.datasources;

import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.ondemand.SearchRequest;
import com.symerex.client.connect.core.util.UserPreferenceUtils;
import com.symerex.client.util.StringUtils;

import io.reactivex.rxjava3.core.Observable;

import mappers.SessionMapper;

public abstract class SearchRequestDataSource extends ContentDataSource<SearchRequest> {

    public SearchRequestDataSource(Type type) {
        super(type, SearchRequest.class);
    }

    @Override
    public final boolean isRefreshable() {
        return false;
    }

    @Override
    public Observable<ContentData> load(SearchRequest searchRequest) {
        // A pageSize of -1 means no paging parameters are sent.
        if (pageSize != -1) {
            searchRequest.setPaging(offset, pageSize);
        }
        // A region already set by the caller is kept; only a request without one gets the
        // location's region code.
        if (!searchRequest.params.containsKey("regions")) {
            searchRequest.setRegions(AppManager.dependencies.getLocationInfo().getRegionCode());
        }
        UserPreferenceUtils.applyPreferences(searchRequest);
        appendExcludeGenreFilter(searchRequest);
        return AppManager.dependencyProvider
                .getOnDemandApi()
                .search(searchRequest)
                .flatMap(new SessionMapper(this, 5));
    }

    private void appendExcludeGenreFilter(SearchRequest searchRequest) {
        String userBlockedGenres = UserPreferenceUtils.getExcludedGenres();
        if (StringUtils.isNotEmpty(userBlockedGenres)) {
            searchRequest.put("exclude_genre", userBlockedGenres, false);
        }
    }
}
