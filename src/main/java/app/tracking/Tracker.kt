package app.tracking

import io.reactivex.rxjava3.core.Scheduler
import io.reactivex.rxjava3.schedulers.Schedulers

/**
 * Where the menu's tracked profile work runs (ProfileSwitcher subscribes on [scheduler]).
 */
class Tracker {
    /** The I/O pool: profile switches are network requests. */
    fun scheduler(): Scheduler = Schedulers.io()
}
