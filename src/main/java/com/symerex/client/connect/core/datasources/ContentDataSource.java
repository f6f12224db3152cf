package com.symerex.client.connect.core.datasources;

import io.reactivex.rxjava3.core.Observable;

/**
 * A paged source of ContentData for one kind of list (ContentDataSourceFactory builds one per
 * Type). A subclass loads one page for a request of type R in load(R); this class keeps the paging
 * state: the page index and item offset of the next page, whether more pages exist and whether a
 * page is being loaded. query(R) loads the next page of a request, fetch(R) its first page,
 * load() the next page of the last request.
 *
 * @param <R> the request that a page is loaded for
 */
public abstract class ContentDataSource<R> {

    /** The kinds of list; ContentDataSourceFactory switches on their order. */
    public enum Type {
        NETWORK, CHANNEL, SERIES, CLIP, MUSIC, MOVIE, VOD, POPULARITY_RECOMMENDATION, PROFILE_RECOMMENDATION,
        POPULARITY_RECOMMENDATION_WITH_FALLBACK, PROFILE_RECOMMENDATION_WITH_FALLBACK, RECENTLY_WATCHED,
        RELATED_TO_RECENTS, RECENTLY_RECORDED, SCHEDULED_RECORDINGS, SPORTS_ON_NOW, NEWS_ON_NOW, MOVIES_ON_NOW,
        AGGREGATOR_LIST, SEARCH_RESULT, CHANNEL_SEARCH_RESULT, MARKETING, RELATED_CONTENT, FULL_SEARCH_QUERY, LIVE,
        OFFER, CATCHUP, PROGRAM, EPISODE, SHARED_REF_DETAILS, SEARCH_NETWORK, CURATED_AGGREGATOR_LIST,
        TILE_CONTAINER, CAROUSEL, SEARCH_SHARED, SEARCH_SHARED_CHANNEL_WITH_FACET, FILTERED_RECORDING
    }

    public final Type type;
    public final Class<R> requestClass;
    /** The request of the last query. */
    public R request;
    public int pageSize = 20;
    /** The most items the list may hold; 0 for no limit. */
    public int limit;
    /** The index of the next page, from 0. */
    public int pageIndex;
    /** The number of items loaded before the next page. */
    public int offset;
    /** The backend's key of the next page, for sources that page by key. */
    public String nextPage;
    public boolean hasMore = true;
    public boolean loading;
    public int loadedCount;

    protected ContentDataSource(Type type, Class<R> requestClass) {
        this.type = type;
        this.requestClass = requestClass;
    }

    /**
     * Loads one page for the request at the current paging state: here the items of a source that
     * holds its whole list at once ({@link #fetchItems}).
     */
    public Observable<ContentData> load(R request) {
        return fetchItems(request);
    }

    /**
     * The whole list of a source that holds it at once (ModuleChildActivity's child module); a
     * source that pages overrides load(R) instead.
     */
    public Observable<ContentData> fetchItems(Object request) {
        throw new UnsupportedOperationException(getClass().getName() + " does not hold its items");
    }

    /**
     * Loads the next page of the request; when it ends the page index moves on by one and the
     * offset by the items that the page held.
     */
    public Observable<ContentData> query(R request) {
        this.request = request;
        final int[] count = new int[1];
        return Observable.defer(() -> {
                    loading = true;
                    return load(request);
                })
                .doOnNext(item -> count[0]++)
                .doOnComplete(() -> {
                    pageIndex++;
                    offset += count[0];
                })
                .doFinally(() -> loading = false);
    }

    /** Loads the first page of the request. */
    public Observable<ContentData> fetch(R request) {
        reset();
        return query(request);
    }

    /** Loads the next page of the last request. */
    public Observable<ContentData> load() {
        return query(request);
    }

    /** Starts paging again from the first page. */
    public void reset() {
        pageIndex = 0;
        offset = 0;
        nextPage = null;
        hasMore = true;
        loading = false;
        loadedCount = 0;
    }

    /** Whether another page may be loaded: the source has more and the limit is not reached. */
    /** Whether another page can be loaded (the browse grid's name for hasMore()). */
    public boolean hasMorePages() {
        return hasMore();
    }

    public boolean hasMore() {
        return hasMore && (limit <= 0 || offset < limit);
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    /** The page length the source asks for: pageSize, under the name the recommendation sources use. */
    public int getPageLength() {
        return pageSize;
    }

    public void setPageLength(int pageLength) {
        this.pageSize = pageLength;
    }

    /** Caps the list at limit items; a page is never larger than the limit. */
    public void setLimit(int limit) {
        this.limit = limit;
        if (limit > 0 && pageSize > limit) {
            pageSize = limit;
        }
    }

    public R getRequest() {
        return request;
    }

    /** Whether the loaded items may be kept and shown again without loading. */
    public boolean isCacheable() {
        return true;
    }

    /** Whether the list should be loaded again when its screen comes back. */
    public boolean isRefreshable() {
        return false;
    }

    /** Whether the items come from the device rather than the backend. */
    public boolean isLocal() {
        return false;
    }

    /** Whether the source can load now. */
    public boolean isReady() {
        return true;
    }

    /**
     * A new request for this source's list, with the parameters the source always sends; a subclass
     * adds its own to the one its parent builds. Here it is a new instance of the request class, or
     * null when that class has no constructor without arguments.
     */
    public Object buildRequest() {
        try {
            return requestClass.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException | RuntimeException e) {
            return null;
        }
    }

    /** Starts paging again from the first page (a reload's name for reset()). */
    public void clear() {
        reset();
    }
    /** The hub URI this source loads for, handed to its requests (GuideSearchDataSource). */
    public String hubUri;

    /** The provider metadata this source loads for, handed to its requests (GuideSearchDataSource). */
    public String providerMetadata;
}
