/*
 * Builds and runs the episode search: on-demand and program items in the current region, sorted by
 * episode number, air date and availability, all descending, with name ascending as the final
 * tie-break.
 */
package com.symerex.client.connect.core.datasources;

import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.ondemand.SearchRequest;
import com.symerex.client.rest.MobiRestConnector;
import io.reactivex.rxjava3.core.Observable;

public final class EpisodeDataSource extends SearchRequestDataSource {
    public EpisodeDataSource(Type type) {
        super(type);
    }

    @Override
    public Object buildRequest() {
        SearchRequest searchRequest = new SearchRequest();
        searchRequest.addParameter("ref_types", SearchRequest.RefType.VOD.getValue());
        searchRequest.addParameter("ref_types", SearchRequest.RefType.PROGRAM.getValue());
        searchRequest.setSort("episode_number,original_air_date,start_of_availability,name", "desc,desc,desc,asc");
        // cacheTime on the request is only overwritten when a default exists; a null default
        // leaves the request's own value.
        String cacheTime = MobiRestConnector.CACHE_TIME_DEFAULT;
        if (cacheTime != null) {
            searchRequest.cacheTime = cacheTime;
        }
        searchRequest.setRegion(AppManager.dependencies.getRegionManager().getRegion());
        return searchRequest;
    }

    @Override
    public Observable<ContentData> load(final SearchRequest input2) {
        // Same stream as the base search, except that each item must pass ContentKindFilter(2);
        // rejected items are dropped rather than raised as errors.
        return super.load(input2).filter(new ContentKindFilter(2));
    }
}
