package com.symerex.client.rest.data;

import java.util.List;

/**
 * One page of a guide search: its hits, the number of hits of the whole search (total) and the
 * facets (navigators) that can narrow it.
 */
public class SearchDetailsResponse {
    public int total;
    public List<SearchHitDetails> hits;
    public List<Navigator> navigators;
}
