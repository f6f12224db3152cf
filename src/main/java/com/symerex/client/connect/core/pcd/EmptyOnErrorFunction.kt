package com.symerex.client.connect.core.pcd

import A9.u
import D9.o_2

internal object EmptyOnErrorFunction : o_2<Throwable, u<Any>> {
    @Throws(Throwable::class)
    override fun apply(t: Throwable): u<Any> {
        // The throwable is ignored and not logged, unlike FilterLoadErrorHandler; every failure
        // becomes u.empty().
        return u.empty()
    }
}
