/*
 * Holds one state-machine edge: its source state, target state, and an optional action run while
 * moving between them.
 */
package app.statemachine;

import app.carousel.State;

public final class Transition {
	
	public State from;
	public State to;
	public TransitionAction action;
	
	public Transition() {
	}

	public Transition(State from, State to, TransitionAction action) {
		this.from = from;
		this.to = to;
		this.action = action;
	}
	

}
