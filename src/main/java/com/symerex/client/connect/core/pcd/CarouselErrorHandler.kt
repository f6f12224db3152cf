package com.symerex.client.connect.core.pcd

import A9.u
import com.symerex.client.connect.core.log.AppLogger
import D9.o_2

internal object CarouselErrorHandler : o_2<Throwable, u<Any>> {
    @Throws(Throwable::class)
    override fun apply(e: Throwable): u<Any> {
        AppLogger.getInstance().error("CarouselModuleModel", "Exception while loading carousel ${e.message}")
        // Logs, then hands the same throwable back through u.error, so the failure still reaches
        // downstream.
        return u.error<Any>(e)
    }
}
