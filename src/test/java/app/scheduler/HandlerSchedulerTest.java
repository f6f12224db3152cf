/*
 * Checks that AndroidSchedulers.mainThread() posts work to the main Looper and runs it only after
 * its delay. Work that is disposed, or that is scheduled on a disposed worker, never runs. Task
 * errors and errors given to RxErrorHandler.reportError reach the static errorConsumer, or the
 * thread's uncaught handler when that consumer throws. Time moves only when idle advances
 * Robolectric's main looper clock, so each assertion sees an exact moment. ran records the labels
 * of tasks that ran, in order.
 */
package app.scheduler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import app.rx.RxErrorHandler;

import io.reactivex.rxjava3.core.Scheduler;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.exceptions.UndeliverableException;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The main-thread scheduler and the Rx error routing behind it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class HandlerSchedulerTest {
    /**
     * Holds task labels in run order, one fresh list per test instance.
     */
    private final List<String> ran = new ArrayList<>();

    @After
    public void clearConsumer() {
        // errorConsumer is static, so a consumer set by one test would otherwise stay in place for
        // the tests run after it.
        RxErrorHandler.errorConsumer = null;
    }

    /**
     * Moves the main looper's clock forward by millis and runs the tasks that fall due; idle(0)
     * runs only tasks already due.
     */
    private void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void delayedWorkRunsOnTheMainLooperOnlyAfterItsDelayAndNotOnceDisposed() {
        Scheduler main = AndroidSchedulers.mainThread();
        main.scheduleDirect(() -> ran.add("late"), 500, TimeUnit.MILLISECONDS);
        // The 100 ms task is disposed before any time passes, so it must never run, though it is
        // due before the 500 ms one.
        Disposable cancelled = main.scheduleDirect(() -> ran.add("cancelled"), 100, TimeUnit.MILLISECONDS);
        cancelled.dispose();

        // At 499 ms the 500 ms task is not yet due; one more millisecond runs it once.
        idle(499);
        assertTrue(ran.isEmpty());
        idle(1);
        assertEquals(List.of("late"), ran);
        assertTrue(cancelled.isDisposed());
    }

    @Test
    public void disposingAWorkerDropsItsPendingWorkAndRefusesNewWork() {
        // Both workers share one scheduler, so disposing worker must drop only its own pending "a"
        // and leave "b" from other.
        Scheduler.Worker worker = AndroidSchedulers.mainThread().createWorker();
        Scheduler.Worker other = AndroidSchedulers.mainThread().createWorker();
        worker.schedule(() -> ran.add("a"), 10, TimeUnit.MILLISECONDS);
        other.schedule(() -> ran.add("b"), 10, TimeUnit.MILLISECONDS);

        worker.dispose();
        // A worker that is already disposed returns a disposed Disposable for new work, and "c"
        // never runs.
        Disposable refused = worker.schedule(() -> ran.add("c"));
        idle(20);

        assertEquals(List.of("b"), ran);
        assertTrue(worker.isDisposed());
        assertTrue(refused.isDisposed());
    }

    @Test
    public void taskErrorsReachTheConsumerWrappedOnlyWhenNotAKnownRxError() {
        List<Throwable> seen = new ArrayList<>();
        RxErrorHandler.errorConsumer = seen::add;
        IllegalStateException bug = new IllegalStateException("bug");
        Exception io = new java.io.IOException("io");

        // The same IllegalStateException object is expected at the consumer, while the IOException
        // arrives wrapped in UndeliverableException with io as its cause.
        AndroidSchedulers.mainThread().scheduleDirect(() -> { throw bug; });
        AndroidSchedulers.mainThread().scheduleDirect(() -> sneakyThrow(io));
        // Both tasks were posted without delay, so idle(0) runs them in posting order.
        idle(0);

        assertEquals(2, seen.size());
        assertSame(bug, seen.get(0));
        assertTrue(seen.get(1) instanceof UndeliverableException);
        assertSame(io, seen.get(1).getCause());
    }

    @Test
    public void aFailingConsumerSendsBothErrorsToTheUncaughtHandler() {
        List<Throwable> uncaught = new ArrayList<>();
        // The current thread's uncaught handler is replaced to collect errors, and the finally
        // block restores the previous one so later tests are not affected.
        Thread thread = Thread.currentThread();
        Thread.UncaughtExceptionHandler previous = thread.getUncaughtExceptionHandler();
        thread.setUncaughtExceptionHandler((t, e) -> uncaught.add(e));
        RuntimeException consumerFailure = new RuntimeException("consumer");
        RxErrorHandler.errorConsumer = e -> { throw consumerFailure; };
        try {
            // The consumer throws, so both the consumer's failure and then the original
            // IllegalArgumentException, unwrapped, are expected at the uncaught handler.
            RxErrorHandler.reportError(new IllegalArgumentException("arg"));
        } finally {
            thread.setUncaughtExceptionHandler(previous);
        }
        assertEquals(2, uncaught.size());
        assertSame(consumerFailure, uncaught.get(0));
        assertTrue(uncaught.get(1) instanceof IllegalArgumentException);
        assertFalse(uncaught.get(1) instanceof UndeliverableException);
    }

    @SuppressWarnings("unchecked")
    private static <E extends Throwable> void sneakyThrow(Throwable e) throws E {
        throw (E) e;
    }
}
