/*
 * Gives a Screen's carousels for iteration, or an empty list when the screen has none.
 */
package com.symerex.client.connect.core.pcd

import com.symerex.client.rest.data.Carousel
import com.symerex.client.rest.data.Screen
import io.reactivex.rxjava3.functions.Function

internal object CarouselsExtractor : Function<Screen, Iterable<Carousel>> {
    @Throws(Throwable::class)
    override fun apply(screen: Screen): Iterable<Carousel> {
        return screen.carousels ?: emptyList()
    }

}
