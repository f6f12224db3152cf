/*
 * Flattens one emitted value into a stream of items, with id choosing the case. Id 0 treats the
 * value as a Carousel and runs each content entry through a CompositeMapper bound to that
 * carousel. Any other id treats it as a list and emits its non-null elements.
 */
package com.symerex.client.connect.core.datasources

import app.blackout.CompositeMapper
import com.symerex.client.rest.data.Carousel
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.functions.Function

class CarouselFlattener(@JvmField val id: Int) : Function<Any, Observable<*>> {
  override fun apply(`object`: Any): Observable<*> {
    return if (id == 0) {
      val carousel: Carousel = `object` as Carousel
      Observable.fromIterable(
          carousel.contentList
      ).flatMap(CompositeMapper(carousel, 2) as Function<Any, Observable<Any>>)
    } else {
      val list: List<*> = `object` as List<*>
      Observable.fromIterable(list.filterNotNull())
    }
  }

  companion object {
    @JvmField
    val carouselFlattener = CarouselFlattener(0)
    @JvmField
    val listFlattener = CarouselFlattener(1)
  }
}
