/*
 * Turns a SearchPage into an Observable of its ContentData items for a flat-mapping step; the
 * shared INSTANCE serves every caller.
 */
package app.deeplink

import io.reactivex.rxjava3.core.Observable as Observable2
import io.reactivex.rxjava3.functions.Function as Function2
import app.search.SearchPage
import com.symerex.client.connect.core.datasources.ContentData

class ContentListFlattener : Function2<Any, Any> {

    override fun apply(a: Any): Any {
        val data: List<ContentData> = (a as SearchPage).items
        // An empty page yields an Observable that completes at once without emitting anything.
        return if (data.isEmpty()) Observable2.empty<ContentData>() else Observable2.fromIterable(data)
    }

    companion object {
        @JvmField
        val INSTANCE = ContentListFlattener()
    }
}
