/*
 * Sets AppStartupSequence's state and started fields by hand to pin down the two resets and the
 * failure path. resetState always clears started and sends INITIALIZING back to UNINITIALIZED, but
 * it keeps INITIALIZED; only reset clears that too. The failure test passes an exception to
 * AppStartupSequenceRunError. It then checks that the waiters already holding the state
 * Completable receive that exception and that the sequence is left with a new subject for the next
 * start.
 */
package com.symerex.client.connect.core.lifecycle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import kotlin.Unit;
import rx.subjects.PublishSubject;

/** The start-up sequence's state: what a reset keeps and what a failed run leaves behind. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AppStartupSequenceTest {

    /**
     * The start-up work given here completes at once, but these tests never run it and set the
     * fields directly instead.
     */
    private final AppStartupSequence sequence = new AppStartupSequence(
            io.reactivex.rxjava3.core.Completable::complete, new StartupTrackerImpl());

    @Test
    public void aFinishedStartSurvivesResetStateButNotReset() {
        sequence.state = AppStartupSequence.SequenceState.INITIALIZED;
        sequence.started = true;

        sequence.resetState();
        assertEquals(AppStartupSequence.SequenceState.INITIALIZED, sequence.state);
        assertFalse(sequence.started);

        sequence.reset();
        assertEquals(AppStartupSequence.SequenceState.UNINITIALIZED, sequence.state);
    }

    @Test
    public void aRunningStartIsForgottenByResetState() {
        sequence.state = AppStartupSequence.SequenceState.INITIALIZING;
        sequence.resetState();
        assertEquals(AppStartupSequence.SequenceState.UNINITIALIZED, sequence.state);
    }

    @Test
    public void aFailedRunTellsTheWaitersAndLeavesAFreshStartBehind() {
        IllegalStateException offline = new IllegalStateException("no network");
        // The subject and the Completable are taken before the failure, so the checks below apply
        // to what existing waiters hold.
        PublishSubject<Unit> failedSubject = sequence.getStartupSubject();
        rx.Completable waiting = sequence.getStateObservable();
        sequence.state = AppStartupSequence.SequenceState.INITIALIZING;
        sequence.started = true;

        new AppStartupSequenceRunError(sequence).invoke(offline);

        // rx Completable.get() blocks until the Completable ends, then returns its error, or null
        // if it completed; here it is the same exception instance.
        assertSame(offline, waiting.get());
        assertFalse(sequence.started);
        assertEquals(AppStartupSequence.SequenceState.UNINITIALIZED, sequence.state);
        // A new subject replaces the failed one. Completing it makes a freshly fetched state
        // Completable end with no error, so the old failure does not reach a later start.
        assertNotSame(failedSubject, sequence.getStartupSubject());
        sequence.getStartupSubject().onCompleted();
        assertNull(sequence.getStateObservable().get());
    }
}
