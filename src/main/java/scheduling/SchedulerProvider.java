package scheduling;

import rx.Scheduler;
import rx.android.schedulers.AndroidSchedulers;

/** The scheduler the location check delivers its results on: the app's main thread. */
public final class SchedulerProvider {
    private SchedulerProvider() {
    }

    public static Scheduler scheduler() {
        return AndroidSchedulers.mainThread();
    }
}
