package app.deeplink

import io.reactivex.rxjava3.functions.Predicate as Predicate2
import com.symerex.client.connect.core.datasources.ContentData

class NonClipFilter : Predicate2<Any?> {

    override fun test(a: Any?): Boolean {
        // Case-sensitive exact match, so only "clip" is dropped and null passes.
        return (a as ContentData).contentType != "clip"
    }

    companion object {
        @JvmField
        val INSTANCE = NonClipFilter()
    }
}
