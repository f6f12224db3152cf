/*
 * Maps a Navigator to its entries so a stream of navigators can be flattened into entries; one
 * shared instance serves all callers.
 */
package com.symerex.client.connect.core.datasources

import com.symerex.client.rest.data.Navigator
import io.reactivex.rxjava3.functions.Function

class NavigatorEntriesMapper : Function<Any, Iterable<*>> {
    override fun apply(`object`: Any): Iterable<*> {
        return (`object` as Navigator).entries
    }

    companion object {
        @JvmField
        val instance = NavigatorEntriesMapper()
    }
}
