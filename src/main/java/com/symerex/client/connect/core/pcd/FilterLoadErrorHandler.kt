package com.symerex.client.connect.core.pcd

import A9.u
import com.symerex.client.connect.core.log.AppLogger
import D9.o_2

internal object FilterLoadErrorHandler : o_2<Throwable, u<Any>> {
    @Throws(Throwable::class)
    override fun apply(e: Throwable): u<Any> {
        // Logs the failure and answers u.empty() instead of the error, unlike
        // CarouselErrorHandler, which answers u.error(e).
        AppLogger.getInstance().error("CarouselModuleModel", "Exception while loading filter ${e.message}")
        return u.empty()
    }
}
