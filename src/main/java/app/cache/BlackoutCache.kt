package app.cache

import io.reactivex.rxjava3.core.Scheduler
import io.reactivex.rxjava3.schedulers.Schedulers

/**
 * Where the blackout range checkers run their policy fetches: RxJava's single worker, so the
 * fetches run one after another, off the main thread.
 */
class BlackoutCache {
    fun scheduler(): Scheduler = Schedulers.single()
}
