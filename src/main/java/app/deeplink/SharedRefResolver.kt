/*
 * Turns each ContentData into an Observable of Result2: items whose refType is exactly
 * "shared_ref" are resolved through the handler, and all others are wrapped directly in
 * Result2.Success.
 */
package app.deeplink

import io.reactivex.rxjava3.core.Observable as Observable2
import io.reactivex.rxjava3.functions.Function as Function2
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.deeplink.DeeplinkHandler
import com.symerex.client.connect.core.util.Result2

class SharedRefResolver(
    val deeplinkHandler: DeeplinkHandler
) : Function2<Any, Any> {

    override fun apply(a: Any): Any {
        val data = (a as ContentData)
        // This comparison is case-sensitive, unlike the vod check in ContentTypeMapper.
        return if (data.refType == "shared_ref") {
            deeplinkHandler.resolveSharedRef(data)
        } else Observable2.just(Result2.Success(data))
    }

}
