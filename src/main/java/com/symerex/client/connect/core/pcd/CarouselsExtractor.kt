package com.symerex.client.connect.core.pcd

import com.symerex.client.rest.data.Carousel
import com.symerex.client.rest.data.Screen
import D9.o_2

internal object CarouselsExtractor : o_2<Screen, Iterable<Carousel>> {
    @Throws(Throwable::class)
    override fun apply(screen: Screen): Iterable<Carousel> {
        // A screen whose carousels are null yields an empty list, never null.
        return screen.carousels ?: emptyList()
    }

}
