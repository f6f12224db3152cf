/*
 * Maps each element to its content id, casting it to ContentData; any other element throws
 * ClassCastException.
 */
package app.deeplink

import io.reactivex.rxjava3.functions.Function as Function2
import com.symerex.client.connect.core.datasources.ContentData

class ContentIdExtractor : Function2<Any, Any> {

    override fun apply(a: Any): Any = (a as ContentData).contentId

    companion object {
        @JvmField
        val INSTANCE = ContentIdExtractor()
    }
}
