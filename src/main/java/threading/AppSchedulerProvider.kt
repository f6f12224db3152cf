package threading

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Scheduler
import services.SchedulerProvider

/** The app's schedulers: results reach the screens on the main thread. */
class AppSchedulerProvider : SchedulerProvider {
    override fun observeScheduler(): Scheduler = AndroidSchedulers.mainThread()
}
