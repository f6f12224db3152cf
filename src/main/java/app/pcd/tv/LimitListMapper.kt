/*
 * Wraps at most the first count elements, as a new mutable list, in a Single; shorter lists pass
 * whole.
 */
package app.pcd.tv

import io.reactivex.rxjava3.core.Single as DmaSingles
import io.reactivex.rxjava3.functions.Function as Function2
class LimitListMapper(val count: Int) : Function2<Any, Any> {

    override fun apply(t: Any): Any {
        val list = t as List<*>
        return DmaSingles.just(list.take(count).toMutableList())
    }
}
