/*
 * Drives the message dialog with a two-state machine, idle and show. It can go from idle to show,
 * from show to show for the next message, and from show back to idle. The show state has entry and
 * exit handlers, and the last two transitions carry actions. Message ids wait in a priority queue
 * that drops duplicates, so the smallest id comes out first and each id is queued at most once.
 */
package com.symerex.client.connect.mobile;

import com.symerex.client.connect.core.ui.MessageDialog;

import java.util.HashMap;
import java.util.PriorityQueue;

import fsm.InitialState;
import fsm.State;
import fsm.Transition;

import machine.StateMachine;

public final class MessageWarden extends StateMachine {

    // Queue that ignores values it already holds
    public final PriorityQueue<Integer> uniqueQueue = new PriorityQueue<Integer>() {
        @Override
        public boolean offer(Integer integer) {
            // contains scans the whole queue; an id that is already waiting is rejected and offer
            // returns false, so repeated requests for one message queue it only once.
            if (!super.contains(integer)) {
                return super.offer(integer);
            }
            return false;
        }
    };

    public MessageDialog dialog;

    public MessageWarden() {
        State idleState = new State("idle", new IdleEntry(this), null);
        State showState = new State("show", new ShowEntry(this), new ShowExit(this));

        // Creates stateMap if the superclass has not, before the first put.
        if (stateMap == null) {
            stateMap = new HashMap<>();
        }
        stateMap.put("idle", idleState);
        idleState.owner = this;
        if (stateMap == null) {
            stateMap = new HashMap<>();
        }
        stateMap.put("show", showState);
        showState.owner = this;

        addTransition("idleToShow", new Transition(idleState, showState, null));
        addTransition("showToShow", new Transition(showState, showState, new ShowToShowAction(this)));
        addTransition("showToIdle", new Transition(showState, idleState, new ShowToIdleAction(this)));

        // The machine starts in idle.
        initial = new InitialState(idleState);
    }
}
