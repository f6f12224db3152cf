/*
 * Resolves each ContentData through DeeplinkHandler.resolveContent with the held handler; an
 * element that is not ContentData fails the cast.
 */
package app.deeplink

import io.reactivex.rxjava3.functions.Function as Function2
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.deeplink.DeeplinkHandler

class DeeplinkContentMapper(
    val deeplinkHandler: DeeplinkHandler,
    val kind: Int
) : Function2<Any, Any> {

    /**
     * Every kind value, 0 or otherwise, makes the same call.
     */
    override fun apply(a: Any): Any = when (kind) {
        0 -> DeeplinkHandler.resolveContent(deeplinkHandler, (a as ContentData))
        else -> DeeplinkHandler.resolveContent(deeplinkHandler, (a as ContentData))
    }
}
