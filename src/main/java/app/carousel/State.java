package app.carousel;

import app.statemachine.TransitionAction;
import app.statemachine.TransitionTable;

/**
 * A state of a StateMachine: its name, the actions run on entering and leaving it, and the table
 * of transitions that leave it (made when the first one is registered with its machine).
 */
public final class State {

    public final String name;
    public final TransitionAction entryAction;
    public final TransitionAction exitAction;
    public TransitionTable table;
    /** The machine that registered this state. */
    public Object machine;

    public State(String name, TransitionAction entryAction, TransitionAction exitAction) {
        this.name = name;
        this.entryAction = entryAction;
        this.exitAction = exitAction;
    }
}
