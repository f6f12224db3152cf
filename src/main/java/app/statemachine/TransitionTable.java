package app.statemachine;

import java.util.HashMap;

/**
 * The transitions that leave one state, by event name.
 */
public final class TransitionTable {

    public final HashMap<String, Transition> transitions = new HashMap<>();
}
