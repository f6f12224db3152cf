package com.symerex.client.rest.data;

import com.symerex.client.rest.data.sharedref.SharedRef;

import java.util.List;

/** The answer of a shared-content search: the matching shared references, the hits and the facets. */
public class SearchResponse {
    public int total;
    public List<SharedRef> shared_refs;
    public List<SearchHitDetails> hits;
    public List<Navigator> navigators;
}
