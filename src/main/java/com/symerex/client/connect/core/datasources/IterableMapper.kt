/*
 * Adapts a value to an Iterable for flattening. Id 0 casts it to a list, and any other id returns
 * a SearchDetailsResponse's navigators. The two shared instances cover both cases.
 */
package com.symerex.client.connect.core.datasources

import com.symerex.client.rest.data.SearchDetailsResponse
import io.reactivex.rxjava3.functions.Function

class IterableMapper(@JvmField val id: Int) : Function<Any, Iterable<*>> {
  override fun apply(`object`: Any): Iterable<*> {
    return if (id == 0) `object` as List<*> else (`object` as SearchDetailsResponse).navigators
  }

  companion object {
    @JvmField
    val listToIterable = IterableMapper(0)
    @JvmField
    val navigatorsToIterable = IterableMapper(1)
  }
}
