package app.background;

import io.reactivex.rxjava3.core.Scheduler;
import io.reactivex.rxjava3.schedulers.Schedulers;

/**
 * The scheduler that loads and requests are subscribed on, off the main thread.
 */
public final class BackgroundSchedulers {

    /** RxJava's shared I/O pool. */
    public static final Scheduler io = Schedulers.io();

    private BackgroundSchedulers() {
    }
}
