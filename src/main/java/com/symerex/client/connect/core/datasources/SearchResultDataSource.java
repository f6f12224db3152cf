/*
 * Runs on-demand searches and maps the responses into content, 25 items per page by default, and
 * reports itself as not cacheable.
 */
package com.symerex.client.connect.core.datasources;

import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.ondemand.SearchRequest;
import com.symerex.client.connect.core.util.UserPreferenceUtils;
import app.content3.ResponseMapper2;
import io.reactivex.rxjava3.core.Observable;

public final class SearchResultDataSource extends ContentDataSource<SearchRequest> {

    public SearchResultDataSource() {
        super(Type.SEARCH_RESULT, SearchRequest.class);
        this.pageSize = 25;
    }

    @Override
    public boolean isCacheable() {
        return false;
    }

    @Override
    public Observable<ContentData> load(SearchRequest input) {
        if (input.personalized) {
            // Mutates the caller's request with user preferences, only when it is marked
            // personalized.
            UserPreferenceUtils.applyPreferences(input);
        }

        // Paging comes from this source's current pageIndex and pageSize, overwriting whatever
        // paging the request already carried.
        input.setPaging(this.pageIndex, this.pageSize);

        return AppManager.dependencyProvider.getOnDemandApi()
                .search(input)
                .flatMap((io.reactivex.rxjava3.functions.Function) new ResponseMapper2(this, 15));
    }
}
