package app.content

import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.util.ContentRefUtils
import io.reactivex.rxjava3.core.Observable

/**
 * A details page presenter holding the shown content and where it is fetched from. Its only user
 * is app.moviedetails2.TaskSupplier's else arm (nothing creates that kind in the tree), which
 * fetches the shown content again.
 */
class ContentPresenter(@JvmField val details: Details) {

    /** The shown content and the repository that fetches it. */
    class Details(@JvmField val contentInfo: ContentInfo, @JvmField val repository: Repository)

    class ContentInfo(@JvmField val content: ContentData)

    class Repository {
        /** The content fetched again by its ref, bypassing the cache; fails on content without ref id or type. */
        fun fetchContent(content: ContentData): Observable<ContentData> {
            return ContentRefUtils.fetchContentByRef(content.refId, content.refType, content, true, null).toObservable()
        }
    }
}
