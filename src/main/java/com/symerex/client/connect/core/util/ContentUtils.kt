package com.symerex.client.connect.core.util

import com.symerex.client.connect.core.datasources.ContentData

/**
 * Content helpers of the details pages: mobile.details.MovieDetailsActivity (updateAccessibilityFocus) scrolls its
 * list by [getFocusOffset] before the focus view is announced.
 */
object ContentUtils {

    /**
     * The (dx, dy) scroll that brings the description of [data] on screen. The description sits in the
     * page's header, the list's first row, so a page that shows an item needs no scroll from the top; a page
     * with nothing loaded yet has no rows to scroll either.
     */
    @JvmStatic
    fun getFocusOffset(data: ContentData?): IntArray = IntArray(2)

    /**
     * The item of [refId]/[refType] with its details from the backend ([ContentRefUtils.fetchContentByRef], which
     * may reuse [content] when it is of that type), as an RxJava 1 Observable on the io scheduler:
     * core.models' Movie/EpisodeInfoModel load by it (MovieContent/EpisodeContent, their other version, by the Single).
     */
    @JvmStatic
    fun fetchContent(content: ContentData?, refId: String?, refType: String?): rx.Observable<ContentData> =
        rx.Observable.fromCallable {
            ContentRefUtils.fetchContentByRef(refId, refType, content, false, null).blockingGet()
        }.subscribeOn(rx.schedulers.Schedulers.io())

    /** [fetchContent] through the shared reference [sharedId] first ([ContentRefUtils.fetchContentWithSharedRef]). */
    @JvmStatic
    fun fetchSharedContent(refId: String?, refType: String?, sharedId: String?, content: ContentData?): rx.Observable<ContentData> =
        rx.Observable.fromCallable {
            ContentRefUtils.fetchContentWithSharedRef(refId, refType, sharedId, content, false).blockingGet()
        }.subscribeOn(rx.schedulers.Schedulers.io())
}
