package session

import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.datasources.ContentDataMapper
import io.reactivex.rxjava3.functions.Function

/**
 * Kind 6 (ContentRefUtils.fetchContentByRef, its only user): a shared reference loaded again keeps
 * the related items that its earlier copy held ([relatedItems], none when it had none). It gets the
 * shared reference as `CaseMapper` 3 picks it from the details response and gives it as content.
 */
class SessionMapper(private val relatedItems: List<*>?, private val kind: Int) : Function<Any, Any> {
    @Suppress("UNCHECKED_CAST")
    override fun apply(content: Any): Any {
        val data = if (content is com.symerex.client.rest.data.sharedref.SharedRef) ContentDataMapper.fromSharedRef(content) else content as ContentData
        if (relatedItems != null) {
            data.relatedItems = relatedItems as List<ContentData>
        }
        return data
    }
}
