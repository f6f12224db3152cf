package app.scheduler

import io.reactivex.rxjava3.core.Scheduler
import io.reactivex.rxjava3.schedulers.Schedulers

/**
 * The app's shared worker schedulers (the io pool is [app.background.BackgroundSchedulers.io]): [background] for loads that wait on the network or the
 * store (the guide's region channel loads), [listenerScheduler] for handing results to listeners
 * one after another, in the order they were posted (the seek preview's thumbnail listeners).
 */
object WorkSchedulers {
    @JvmField
    val background: Scheduler = app.background.BackgroundSchedulers.io

    @JvmField
    val listenerScheduler: Scheduler = Schedulers.single()
}
