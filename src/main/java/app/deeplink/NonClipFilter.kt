package app.deeplink

import io.reactivex.rxjava3.functions.Predicate as Predicate2
import com.symerex.client.connect.core.datasources.ContentData

class NonClipFilter : Predicate2<Any> {

    override fun test(a: Any): Boolean {
        // Only CLIP is dropped; content without a type passes.
        return (a as ContentData).contentType != ContentData.ContentType.CLIP
    }

    companion object {
        @JvmField
        val INSTANCE = NonClipFilter()
    }
}
