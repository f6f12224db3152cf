/*
 * Keeps IndexedContent whose index is not -1, the value ContentTypeMapper gives content that
 * matches none of its categories.
 */
package app.deeplink

import io.reactivex.rxjava3.functions.Predicate as Predicate2
import app.series.RecordingAwareEpisodeSource.IndexedContent

class ValidTypeFilter : Predicate2<Any> {

    override fun test(a: Any): Boolean {
        return (a as IndexedContent).index != -1
    }

    companion object {
        @JvmField
        val INSTANCE = ValidTypeFilter()
    }
}
