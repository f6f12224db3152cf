package com.symerex.client.connect.core.pcd

import io.reactivex.rxjava3.core.Observable
import com.symerex.client.connect.core.log.AppLogger
import io.reactivex.rxjava3.functions.Function

internal object FilterLoadErrorHandler : Function<Throwable, Observable<PCDCarouselData>> {
    @Throws(Throwable::class)
    override fun apply(e: Throwable): Observable<PCDCarouselData> {
        // Logs the failure and answers Observable.empty() instead of the error, unlike
        // CarouselErrorHandler, which answers Observable.error(e).
        AppLogger.getInstance().error("CarouselModuleModel", "Exception while loading filter ${e.message}")
        return Observable.empty()
    }
}
