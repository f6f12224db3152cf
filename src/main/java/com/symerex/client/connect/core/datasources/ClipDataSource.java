/*
 * Builds the search request for clip listings: on-demand items whose format is clip or feature and
 * whose category is tv, news or sports.
 */
package com.symerex.client.connect.core.datasources;

import com.symerex.client.connect.core.ondemand.SearchRequest;

public final class ClipDataSource extends SearchRequestDataSource {
    public ClipDataSource(Type cls) {
        super(cls);
    }

    @Override
    public Object buildRequest() {
        SearchRequest searchRequest = new SearchRequest();
        searchRequest.addParameter("ref_types", SearchRequest.RefType.VOD.getValue());
        searchRequest.addFilter("em_format_ssi", "clip,feature", false);
        searchRequest.addFilter("category", "tv,news,sports", false);
        // Newest availability first; items with the same start of availability are then ordered by
        // name ascending.
        searchRequest.setSort("start_of_availability,name", "desc,asc");
        return searchRequest;
    }
}
