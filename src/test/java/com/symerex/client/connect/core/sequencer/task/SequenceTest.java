/*
 * Checks the start-up sequencer's rules with a recording Step, which appends its name to the
 * shared ran list and then ends through taskComplete or taskError, or reports through isCompleted
 * that it is already done. Each test runs a sequence, queue or task to its end with the blocking
 * run helper and compares the returned error and the recorded names; JUnit builds a new instance
 * per test, so ran starts empty in each.
 */
package com.symerex.client.connect.core.sequencer.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The start-up sequence rules: order, skipping finished steps, stopping at the first failure. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SequenceTest {

    /**
     * Synchronized because the parallel sequence may run steps off the test's thread while they
     * append here.
     */
    private final List<String> ran = Collections.synchronizedList(new ArrayList<>());

    /** A step that records its run and ends as told: done, failed, or already completed. */
    private final class Step extends SequencerTask {
        final String name;
        final RuntimeException failure;
        /**
         * Returned by isCompleted; a sequence skips a step that reports true without calling
         * execute, as the missing config entry in the first test shows.
         */
        final boolean alreadyDone;

        Step(String name, RuntimeException failure, boolean alreadyDone) {
            this.name = name;
            this.failure = failure;
            this.alreadyDone = alreadyDone;
        }

        @Override
        public void execute() {
            // Recorded before the step ends, so a failing step also shows in ran.
            ran.add(name);
            if (failure != null) {
                taskError(failure);
            } else {
                taskComplete();
            }
        }

        @Override
        public boolean isCompleted() {
            return alreadyDone;
        }
    }

    /**
     * Subscribes and blocks until the task ends; RxJava 1's Completable.get returns null on
     * completion and the error otherwise, so tests assert on the Throwable directly.
     */
    private static Throwable run(SequencerTask sequence) {
        return sequence.toCompletable().get();
    }

    @Test
    public void sequentialRunsStepsInOrderAndSkipsCompletedOnes() {
        Sequence.SequentialTaskSequence<Step> sequence = new Sequence.SequentialTaskSequence<>(
                Arrays.asList(new Step("network", null, false), new Step("config", null, true),
                        new Step("dictionary", null, false)),
                SequencerTask::toCompletable);

        assertNull(run(sequence));
        // config reports itself done, so only network and dictionary run, in list order.
        assertEquals(Arrays.asList("network", "dictionary"), ran);
    }

    @Test
    public void sequentialStopsAtTheFirstFailureAndReportsIt() {
        IllegalStateException offline = new IllegalStateException("airplane mode");
        Sequence.SequentialTaskSequence<Step> sequence = new Sequence.SequentialTaskSequence<>(
                Arrays.asList(new Step("network", offline, false), new Step("config", null, false)),
                SequencerTask::toCompletable);

        assertSame(offline, run(sequence));
        // The failure of network ends the run before config is reached, so config never records.
        assertEquals(Arrays.asList("network"), ran);
    }

    @Test
    public void parallelFailsWhenOneStepFails() throws Exception {
        IllegalStateException denied = new IllegalStateException("geo fenced");
        Sequence.ParallelTaskSequence<Step> sequence = new Sequence.ParallelTaskSequence<>(
                Arrays.asList(new Step("finalize", null, false), new Step("geofence", denied, false)),
                SequencerTask::toCompletable);

        assertSame(denied, run(sequence));
        // Asserts only that the failing step ran, not the order of the two steps.
        assertTrue(ran.contains("geofence"));
    }

    @Test
    public void aStepThatThrowsFailsItsRun() {
        SequencerTask broken = new SequencerTask() {
            @Override
            public void execute() {
                throw new IllegalArgumentException("no profile");
            }
        };
        // An exception thrown from execute, without any call to taskError, still ends the run as
        // its error.
        assertEquals("no profile", run(broken).getMessage());
    }

    @Test
    public void queueRunsTasksOneAfterAnotherEvenAfterAFailure() {
        TaskQueue queue = new TaskQueue();
        IllegalStateException failed = new IllegalStateException("status check");
        rx.Completable first = queue.add(new Step("register", failed, false));
        rx.Completable second = queue.add(new Step("poll", null, false));

        // Blocking on the second task alone is enough for both to have run in the order added, and
        // the first one's failure does not hold back the second.
        assertNull(second.get());
        assertEquals(Arrays.asList("register", "poll"), ran);
        assertSame(failed, first.get());
    }

    @Test
    public void listenerIsToldOnceOfEachRunsEnd() {
        List<Throwable> ends = new ArrayList<>();
        Step register = new Step("register", null, false);
        register.setListener(new SequencerTask.Listener() {
            @Override public void onCompleted() { ends.add(null); }
            @Override public void onError(Throwable ex) { ends.add(ex); }
        });
        assertNull(run(register));
        // A second taskComplete after the run has ended must not reach the listener again, so ends
        // gets only one null for this step.
        register.taskComplete();

        IllegalStateException limit = new IllegalStateException("device limit");
        Step failing = new Step("register", limit, false);
        failing.setListener(new SequencerTask.Listener() {
            @Override public void onCompleted() { ends.add(null); }
            @Override public void onError(Throwable ex) { ends.add(ex); }
        });
        run(failing);

        // One entry per run: null for the completed register and the error for the failing one.
        assertEquals(Arrays.asList(null, limit), ends);
    }
}
