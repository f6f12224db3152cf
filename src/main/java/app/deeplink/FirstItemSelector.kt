/*
 * Emits the first IndexedContent's content as Result2.Success in a one-item Observable, or
 * Result2.Empty for an empty list; the input must be a List.
 */
package app.deeplink

import io.reactivex.rxjava3.core.Observable as Observable2
import io.reactivex.rxjava3.functions.Function as Function2
import app.series.RecordingAwareEpisodeSource.IndexedContent
import com.symerex.client.connect.core.util.Result2
import com.symerex.client.util.StringUtils

class FirstItemSelector : Function2<Any, Any> {

    override fun apply(a: Any): Any {
        return if (StringUtils.isNotEmpty(a as List<*>)) {
            // Only element 0 is used and later items are ignored, so upstream ordering decides
            // which content wins.
            Observable2.just(Result2.Success((a[0] as IndexedContent).content))
        } else {
            Observable2.just(Result2.Empty)
        }
    }

    companion object {
        @JvmField
        val INSTANCE = FirstItemSelector()
    }
}
