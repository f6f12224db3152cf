package com.symerex.client.connect.core.sequencer.task;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** A task's run ends once: the first report wins and onFinished runs once either way. */
public class SequencerTaskTest {
    static class CountingTask extends SequencerTask {
        int finished;
        Throwable failWith;

        @Override
        public void execute() {
            if (failWith != null) {
                taskError(failWith);
                taskComplete();
            } else {
                taskComplete();
                taskError(new IllegalStateException("late"));
            }
        }

        @Override
        public void onFinished() {
            finished++;
        }
    }

    @Test
    public void completedRunFinishesOnceAndIgnoresALateError() {
        CountingTask task = new CountingTask();
        Throwable error = task.toCompletable().get();
        assertEquals(null, error);
        assertEquals(1, task.finished);
    }

    @Test
    public void failedRunReportsItsErrorAndFinishesOnce() {
        CountingTask task = new CountingTask();
        IllegalStateException failure = new IllegalStateException("no network");
        task.failWith = failure;
        assertEquals(failure, task.toCompletable().get());
        assertEquals(1, task.finished);
    }
}
