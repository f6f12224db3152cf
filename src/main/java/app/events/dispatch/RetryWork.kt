package app.events.dispatch

import app.dispatch4.ResultMapper
import io.reactivex.rxjava3.core.ObservableEmitter
import io.reactivex.rxjava3.core.Scheduler
import java.util.concurrent.TimeUnit

/**
 * One tick of an interval whose delays vary (DispatchAdapter kind 0): emits the tick number, then
 * schedules the next tick on [worker] after the delay that [delays] maps the next number to.
 * Nothing more runs once the emitter is disposed.
 */
class RetryWork(
    private val emitter: ObservableEmitter<Any>,
    private val count: LongArray,
    private val delays: ResultMapper,
    private val worker: Scheduler.Worker,
    private val unit: TimeUnit,
) : Runnable {

    override fun run() {
        if (emitter.isDisposed) return
        emitter.onNext(count[0])
        count[0]++
        worker.schedule(this, delays.apply(count[0]) as Long, unit)
    }
}
