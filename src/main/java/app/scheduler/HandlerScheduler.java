/*
 * Adapts an Android Handler to RxJava's Scheduler. Direct schedules and worker schedules both wrap
 * the task in a ScheduledRunnable, post it as a delayed Message and return the wrapper as the
 * cancel handle. Workers tag their messages with themselves, so disposing a worker drops all of
 * its pending work at once. Errors thrown by tasks are reported instead of escaping into the
 * Looper.
 */
package app.scheduler;

import io.reactivex.rxjava3.core.Scheduler;

import app.rx.RxErrorHandler;

import io.reactivex.rxjava3.disposables.Disposable;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;

import io.reactivex.rxjava3.internal.disposables.EmptyDisposable;

import java.util.concurrent.TimeUnit;

/**
 * Posts work to one Handler; the async flag decides whether each message is marked asynchronous before
 * sending.
 */
public final class HandlerScheduler extends Scheduler {
    public final Handler handler;
    public final boolean async;

    public HandlerScheduler(Handler handler, boolean async) {
        this.handler = handler;
        this.async = async;
    }

    @Override
    public final Scheduler.Worker createWorker() {
        return new HandlerWorker(handler, async);
    }

    @Override
    @SuppressLint("NewApi")
    public final Disposable scheduleDirect(Runnable run, long delay, TimeUnit unit) {
        if (unit == null) {
            throw new NullPointerException("unit == null");
        }
        Handler handler = this.handler;
        ScheduledRunnable scheduled = new ScheduledRunnable(handler, run);
        Message message = Message.obtain(handler, scheduled);
        if (async) {
            message.setAsynchronous(true);
        }
        // The delay is converted to milliseconds, e.g. 2 SECONDS becomes 2000. The message carries
        // no worker tag, so only the returned ScheduledRunnable can cancel it.
        handler.sendMessageDelayed(message, unit.toMillis(delay));
        return scheduled;
    }

    public static final class HandlerWorker extends Scheduler.Worker {
        public volatile boolean disposed;
        public final Handler handler;
        public final boolean async;

        public HandlerWorker(Handler handler, boolean async) {
            this.handler = handler;
            this.async = async;
        }

        @Override
        @SuppressLint("NewApi")
        public final Disposable schedule(Runnable run, long delay, TimeUnit unit) {
            if (unit == null) {
                throw new NullPointerException("unit == null");
            }
            boolean wasDisposed = this.disposed;
            EmptyDisposable empty = EmptyDisposable.INSTANCE;
            // A disposed worker posts nothing and returns the shared empty handle.
            if (wasDisposed) {
                return empty;
            }
            Handler handler = this.handler;
            ScheduledRunnable scheduled = new ScheduledRunnable(handler, run);
            Message message = Message.obtain(handler, scheduled);
            // Tag the message with this worker so dispose() can remove it
            message.obj = this;
            if (async) {
                message.setAsynchronous(true);
            }
            this.handler.sendMessageDelayed(message, unit.toMillis(delay));
            // A second check catches a dispose on another thread between the first check and the
            // send; volatile makes that write visible here, and the just-posted runnable is
            // removed.
            if (this.disposed) {
                this.handler.removeCallbacks(scheduled);
                return empty;
            }
            return scheduled;
        }

        @Override
        public final void dispose() {
            disposed = true;
            // Removes every pending message whose obj is this worker, which covers all messages
            // schedule has posted and not yet run.
            handler.removeCallbacksAndMessages(this);
        }

        @Override
        public final boolean isDisposed() {
            return disposed;
        }
    }

    public static final class ScheduledRunnable implements Runnable, Disposable {
        public volatile boolean disposed;
        public final Handler handler;
        public final Runnable runnable;

        public ScheduledRunnable(Handler handler, Runnable runnable) {
            this.handler = handler;
            this.runnable = runnable;
        }

        @Override
        public final void dispose() {
            // Drops any message still queued for this runnable; a run already in progress is not
            // stopped.
            handler.removeCallbacks(this);
            disposed = true;
        }

        @Override
        public final boolean isDisposed() {
            return disposed;
        }

        @Override
        public final void run() {
            try {
                runnable.run();
            } catch (Throwable e) {
                // Catching here keeps a failing task from throwing through the Handler's dispatch
                // loop; the error goes to RxErrorHandler instead.
                RxErrorHandler.reportError(e);
            }
        }
    }
}
