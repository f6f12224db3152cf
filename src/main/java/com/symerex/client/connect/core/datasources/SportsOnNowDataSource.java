/*
 * Narrows the program guide's request to sports with a sports genre filter and a tv-or-sports
 * category filter.
 */
package com.symerex.client.connect.core.datasources;

import com.symerex.client.connect.core.datasources.ContentDataSource.Type;

import com.symerex.client.connect.core.ondemand.SearchRequest;

public final class SportsOnNowDataSource extends ProgramGuideDataSource {

    public SportsOnNowDataSource(Type type) {
        super(type);
    }

    @Override
    public SearchRequest buildRequest() {
        // The base request is built first, so its guide parameters stay and the sports filters are
        // added on top.
        SearchRequest createRequest = super.buildRequest();
        createRequest.addFilter("genre_list", "sports", false);
        createRequest.addFilter("category", "tv,sports", false);
        return createRequest;
    }
}
