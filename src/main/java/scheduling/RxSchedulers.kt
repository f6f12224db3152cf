package scheduling

import io.reactivex.rxjava3.core.Scheduler
import io.reactivex.rxjava3.schedulers.Schedulers

/** The schedulers the RETA logger times its flushes on: it waits on the computation pool and flushes on the I/O pool. */
object RxSchedulers {
    @JvmStatic
    var subscribeScheduler: Scheduler = Schedulers.computation()

    @JvmStatic
    var observeScheduler: Scheduler = Schedulers.io()
}
