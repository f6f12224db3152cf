/*
 * Starts progressive loading when run. A Flowable is generated from a new record factory and a
 * generator bound to the loader's owner and a counter, and the loader's pause controller
 * subscribes to it on the IO scheduler.
 */
package com.symerex.client.connect.core.recording

import app.dispatch4.MultiCallback
import io.reactivex.rxjava3.core.BackpressureStrategy
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.functions.Consumer
import io.reactivex.rxjava3.schedulers.Schedulers
import kotlin.jvm.internal.Ref

class ProgressiveLoadAction<T>(val loader: ProgressiveRecordingRepository.ProgressiveLoader) : Consumer<Any> {

    override fun accept(t: Any) {
        // Each call gets a fresh counter starting at zero.
        val current = Ref.IntRef()
        val generated = Flowable.generate(
            RecordingObjectFactory(), MultiCallback(8, loader.owner, current)
        )
        generated
            .subscribeOn(Schedulers.io())
            .subscribe(loader.pauseController)
    }

}
