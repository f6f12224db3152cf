/*
 * Checks CountdownView's text and its listener calls. A start of 2 runs down to "0" and reports
 * started and then finished. Cancelling before the start does nothing, while cancelling after the
 * first tick freezes the text and reports cancelled. In PAUSED looper mode, main-looper tasks run
 * only when the test idles the looper, so both helpers sleep in 50 ms steps and idle the main
 * looper between steps.
 */
package com.symerex.client.connect.core.postroll;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;

/** The post-roll countdown: it counts down each second and says when it ran out or was cancelled. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class CountdownViewTest {
    /**
     * JUnit creates a new instance for each test, so each test starts with an empty event list.
     */
    private final List<String> events = new ArrayList<>();

    private CountdownView view() {
        CountdownView view = new CountdownView(RuntimeEnvironment.getApplication());
        view.setListener(new CountdownView.CountdownListener() {
            @Override public void onCountdownStarted() { events.add("started"); }
            @Override public void onCountdownFinished() { events.add("finished"); }
            @Override public void onCountdownCancelled() { events.add("cancelled"); }
        });
        return view;
    }

    /**
     * Always runs for the full time given, idling the main looper about every 50 ms; unlike
     * waitUntil, it does not stop early.
     */
    private static void waitTicks(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Runs the main looper as {@link #waitTicks} does (the ticks come on a timer thread) until {@code done} holds, at most 10 s. */
    private static void waitUntil(java.util.function.BooleanSupplier done) throws InterruptedException {
        // Stops as soon as done holds, or after 10 s. It does not fail on timeout; the assertions
        // that follow catch that case.
        for (long end = System.currentTimeMillis() + 10_000; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void countdownRunsOutToTheNextEpisode() throws InterruptedException {
        CountdownView view = view();
        view.setCountdownStart(2);
        // The start value is shown at once, before any tick.
        assertEquals("2", view.getText().toString());
        view.startCountdown();
        waitUntil(() -> events.contains("finished"));
        assertEquals("0", view.getText().toString());
        assertEquals(List.of("started", "finished"), events);
    }

    @Test
    public void cancelStopsTheCountdownOnlyWhileItRuns() throws InterruptedException {
        CountdownView view = view();
        // Cancelling before the start adds no "cancelled" event, as the final event list shows.
        view.cancelCountdown();
        view.setCountdownStart(5);
        view.startCountdown();
        waitUntil(() -> "4".contentEquals(view.getText()));   // the first tick
        view.cancelCountdown();
        // 1200 ms is longer than one second, so a tick still running would have changed the text
        // from "4" to "3".
        waitTicks(1200);
        assertEquals("4", view.getText().toString());
        assertEquals(List.of("started", "cancelled"), events);
    }
}
