package com.symerex.client.connect.core.pcd

import io.reactivex.rxjava3.core.Observable
import com.symerex.client.connect.core.log.AppLogger
import io.reactivex.rxjava3.functions.Function

internal object CarouselErrorHandler : Function<Throwable, Observable<PCDCarouselData>> {
    @Throws(Throwable::class)
    override fun apply(e: Throwable): Observable<PCDCarouselData> {
        AppLogger.getInstance().error("CarouselModuleModel", "Exception while loading carousel ${e.message}")
        // Logs, then hands the same throwable back through Observable.error, so the failure still reaches
        // downstream.
        return Observable.error(e)
    }
}
