/*
 * Provides one Scheduler that runs work on the Android main thread through a Handler on the main
 * Looper. The nested holder builds it during class initialization. The outer static block copies
 * it into MAIN_THREAD and turns any failure into an unchecked throw. mainThread() returns that
 * single shared instance.
 */
package app.scheduler;

import io.reactivex.rxjava3.core.Scheduler;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import io.reactivex.rxjava3.internal.util.ExceptionHelper;

public final class AndroidSchedulers {
    public static final Scheduler MAIN_THREAD;

    static {
        HandlerScheduler scheduler;
        try {
            scheduler = MainHolder.DEFAULT;
            if (scheduler == null) {
                throw new NullPointerException("Scheduler Callable returned null");
            }
        } catch (Throwable e) {
            // RxJava's helper rethrows the failure unchecked, so a broken setup fails class
            // initialization instead of leaving MAIN_THREAD unset.
            throw ExceptionHelper.wrapOrThrow(e);
        }
        MAIN_THREAD = scheduler;
    }

    public static Scheduler mainThread() {
        Scheduler scheduler = AndroidSchedulers.MAIN_THREAD;
        if (scheduler == null) {
            throw new NullPointerException("scheduler == null");
        }
        return scheduler;
    }

    public static final class MainHolder {
        public static final HandlerScheduler DEFAULT;

        static {
            Looper mainLooper = Looper.getMainLooper();
            Scheduler current = AndroidSchedulers.MAIN_THREAD;
            int sdk = Build.VERSION.SDK_INT;
            // Stays true on newer SDKs and drops to false only when the probe below throws.
            boolean async = true;
            // Below API 22, probe whether the message call is available
            if (sdk < Build.VERSION_CODES.LOLLIPOP_MR1) {
                Message message = Message.obtain();
                try {
                    message.setAsynchronous(true);
                } catch (NoSuchMethodError e) {
                    async = false;
                }
                // The probe message is never sent, so it is returned to the message pool here.
                message.recycle();
            }
            // Binding the Handler to the main Looper makes every posted message run on the main
            // thread.
            DEFAULT = new HandlerScheduler(new Handler(mainLooper), async);
        }
    }
}
