/*
 * Wires an EulaStateMachine to a hand-built StateMachine with idle and show states and three named
 * transitions, then drives it by event name. Setup seeds a priority queue of pending prompts 3, 0
 * and 1, and puts up a dialog, so each test can check what entering or leaving a state does.
 * Entering show dismisses the dialog, leaving show pops the smallest pending entry, and entering
 * idle clears the dialog holder and the activity attribute. Events with no transition, or whose
 * source is not the current state, are expected to change nothing.
 */
package com.symerex.client.connect.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.PriorityQueue;
import java.util.WeakHashMap;

import app.carousel.State;
import app.statemachine.StateMachine;
import app.statemachine.Transition;
import dialogs.DialogHolder;

/** The EULA state machine: its transitions, its queue of pending prompts and its dialog. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EulaStateMachineTest {

    private EulaStateMachine eula;
    private StateMachine machine;
    private State idle;
    private State show;
    private Dialog dialog;

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        eula = new EulaStateMachine();
        // A PriorityQueue hands out its smallest value first, so pops come in the order 0, 1, 3.
        eula.pendingStates = new PriorityQueue<>(Arrays.asList(3, 0, 1));
        dialog = new Dialog(activity);
        dialog.show();
        eula.eulaDialog = new DialogHolder();
        eula.eulaDialog.dialog = dialog;
        // Marks the holder as showing, to match the dialog put up above.
        eula.eulaDialog.shown = true;

        // The states and transitions IdleShowStateTask builds; entering idle clears the activity here.
        idle = new State("idle", new ClearActivityAction(eula), null);
        show = new State("show", new DismissDialogAction(eula), new PopStateAction(eula));
        eula.transition("idleToShow", new Transition(idle, show, null));
        eula.transition("showToShow", new Transition(show, show, new DismissDialogCopyAction(eula)));
        eula.transition("showToIdle", new Transition(show, idle, null));
        machine = new StateMachine();
        machine.attributes = new WeakHashMap<>();
        machine.currentState = idle;
        // The history starts with the initial state's name. Each transition appends " -> " and the
        // new state's name, as the first test expects.
        machine.history = new StringBuilder(idle.name);
        eula.stateMachine = machine;
    }

    @Test
    public void leavingShowPopsTheSmallestPendingPromptAndDismissesTheDialog() {
        machine.transition("idleToShow");
        // Entering show dismisses the dialog that is up.
        assertFalse(dialog.isShowing());
        // Leaving idle has no exit action, so the queue is untouched.
        assertEquals(Arrays.asList(0, 1, 3), sorted(eula.pendingStates));

        machine.transition("showToShow");
        assertSame(show, machine.currentState);
        // A self-transition still leaves and re-enters show, so 0 is popped.
        assertEquals(Arrays.asList(1, 3), sorted(eula.pendingStates));

        machine.transition("showToIdle");
        assertSame(idle, machine.currentState);
        // Leaving show again pops 1, leaving only 3.
        assertEquals(Arrays.asList(3), sorted(eula.pendingStates));
        assertEquals("idle -> show -> show -> idle", machine.history.toString());
    }

    @Test
    public void unknownOrMisplacedEventsLeaveTheStateAlone() {
        machine.transition("noSuchEvent");
        // showToIdle leaves show, but the machine is in idle.
        machine.transition("showToIdle");
        assertSame(idle, machine.currentState);
        assertEquals("idle", machine.history.toString());
        assertTrue(dialog.isShowing());
        // No event fired, so all three pending prompts remain.
        assertEquals(3, eula.pendingStates.size());
    }

    @Test
    public void enteringIdleForgetsTheDialogAndTheActivity() {
        machine.attributes.put("activity", "screen");
        machine.transition("idleToShow");
        machine.transition("showToIdle");
        // Entering idle drops the whole dialog holder, not just its dialog.
        assertNull(eula.eulaDialog);
        assertNull(machine.attributes.get("activity"));
    }

    @Test
    public void anEmptyQueueIsLeftEmpty() {
        eula.pendingStates.clear();
        machine.transition("idleToShow");
        machine.transition("showToShow");
        // Leaving show with an empty queue is expected neither to throw nor to stop the
        // self-transition.
        assertTrue(eula.pendingStates.isEmpty());
        assertSame(show, machine.currentState);
    }

    /**
     * A PriorityQueue's array is in heap order, not sorted, so the helper sorts a copy to compare
     * contents.
     */
    private static java.util.List<Integer> sorted(PriorityQueue<Integer> queue) {
        Integer[] values = queue.toArray(new Integer[0]);
        Arrays.sort(values);
        return Arrays.asList(values);
    }
}
