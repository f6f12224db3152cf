package com.symerex.client.connect.core.util.rx

import com.symerex.client.connect.core.log.AppLogger
import rx.Observer

/**
 * End of a polling timer: the ticks have done their work in doOnNext, so their values are dropped;
 * an error stops the timer and is logged.
 */
class ResultFilterTransformer : Observer<Any?> {
    override fun onNext(value: Any?) = Unit

    override fun onCompleted() = Unit

    override fun onError(error: Throwable) {
        AppLogger.getInstance().debug("DeviceStatePoller", "onError() with throwable: $error")
    }
}
