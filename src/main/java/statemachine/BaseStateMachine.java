package statemachine;

import app.carousel.State;
import app.statemachine.Transition;
import app.statemachine.TransitionTable;

import java.util.HashMap;

/**
 * Builds a state machine: the states by name and the transitions between them, and holds the
 * running StateMachine once it is started.
 */
public abstract class BaseStateMachine {

    public HashMap<String, State> states;
    /** The running app.statemachine.StateMachine. */
    public Object stateMachine;

    /**
     * Registers a transition under an event name in the table of the state it leaves.
     */
    public final void transition(String event, Transition transition) {
        State from = transition.from;
        if (from.table == null) {
            from.table = new TransitionTable();
        }
        from.table.transitions.put(event, transition);
    }
}
