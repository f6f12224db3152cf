package com.symerex.client.connect.core.datasources

import io.reactivex.rxjava3.core.Observable

/**
 * A list with two sources for one content type: [primary] (a recommendation source) and
 * [fallback] (a plain search). Its request is a [CompositeRequest] of the two sources' own
 * requests, built at construction so screens can add their filters to both halves before the
 * first load. The primary is asked first. With the legacy recommendation service
 * ([enhanced] false, checked once, at construction) a first page that gives nothing or fails
 * hands the list to the fallback until the next [reset]; the enhanced service's answer is shown
 * as it is. Paging state is copied from the source that served the page.
 */
open class BaseCacheSource(
    val primary: ContentDataSource<*>,
    val fallback: ContentDataSource<*>?,
    val enhanced: Boolean,
) : ContentDataSource<Any?>(primary.type, null) {

    /** The fallback serves the list (the primary gave nothing on its first page). */
    @Volatile
    var usingFallback = false

    init {
        request = CompositeRequest(primary.buildRequest(), fallback?.buildRequest())
    }

    @Suppress("UNCHECKED_CAST")
    private val activeSource: ContentDataSource<Any?>
        get() = (if (usingFallback && fallback != null) fallback else primary) as ContentDataSource<Any?>

    private fun halfFor(request: Any?, source: ContentDataSource<*>): Any? {
        val composite = request as? CompositeRequest ?: return request
        return if (source === primary) composite.primary else composite.fallback
    }

    override fun load(request: Any?): Observable<ContentData> {
        val source = activeSource
        syncPaging(source)
        val page = source.load(halfFor(request, source))
        val canFallBack = !enhanced && !usingFallback && fallback != null && pageIndex == 0
        if (!canFallBack) return page
        val toFallback = Observable.defer {
            usingFallback = true
            syncPaging(fallback)
            @Suppress("UNCHECKED_CAST")
            (fallback as ContentDataSource<Any?>).load(halfFor(request, fallback))
        }
        return page.switchIfEmpty(toFallback).onErrorResumeNext { toFallback }
    }

    override fun query(request: Any?): Observable<ContentData> =
        super.query(request).doFinally { copyState() }

    override fun reset() {
        primary.reset()
        fallback?.reset()
        usingFallback = false
        super.reset()
    }

    override fun hasMore(): Boolean = super.hasMore() && activeSource.hasMore()

    override fun setPageSize(pageSize: Int) {
        super.setPageSize(pageSize)
        primary.setPageSize(pageSize)
        fallback?.setPageSize(pageSize)
    }

    override fun setLimit(limit: Int) {
        super.setLimit(limit)
        primary.setLimit(limit)
        fallback?.setLimit(limit)
    }

    override fun buildRequest(): Any? = CompositeRequest(primary.buildRequest(), fallback?.buildRequest())

    override fun isCacheable(): Boolean = activeSource.isCacheable

    override fun isRefreshable(): Boolean = activeSource.isRefreshable

    override fun isLocal(): Boolean = activeSource.isLocal

    override fun isReady(): Boolean = activeSource.isReady

    /** The serving source pages from where this list stands (its loads read their own offset). */
    private fun syncPaging(source: ContentDataSource<*>) {
        source.pageIndex = pageIndex
        source.offset = offset
    }

    /** The serving source's own paging flags (a source sets hasMore and nextPage as it loads). */
    private fun copyState() {
        val source = activeSource
        hasMore = source.hasMore
        nextPage = source.nextPage
        loadedCount = source.loadedCount
    }
}
