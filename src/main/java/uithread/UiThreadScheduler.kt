package uithread

import rx.Scheduler
import rx.android.schedulers.AndroidSchedulers

/** The main (UI) thread's scheduler for the rx1 chains. */
object UiThreadScheduler {
    @JvmStatic
    fun get(): Scheduler = AndroidSchedulers.mainThread()
}
