/*
 * Moves a state machine by event name. transition finds the event in the current state's table and
 * proceeds only when the transition's source name equals the current state's name. It then runs
 * the exit action, then the transition action, then switches currentState, appends the new name to
 * history and runs the new state's entry action. Each action gets this machine through its machine
 * field just before it runs. A missing or mismatched transition is only logged and leaves the
 * state unchanged.
 */
package app.statemachine;

import app.carousel.State;

import com.symerex.client.connect.core.log.AppLogger;
import com.symerex.client.connect.mobile.PopStateAction;

import java.util.HashMap;
import java.util.WeakHashMap;

public final class StateMachine {
		
    /**
     * Holds the simple name of Transition, not of StateMachine.
     */
    public static final String TAG = Transition.class.getSimpleName();
	
	/**
	 * Must be non-null before the first successful transition, since every completed transition
	 * appends " -> " and the new state's name.
	 */
	public StringBuilder history;
	public State currentState;
	public WeakHashMap<String, Object> attributes;
	
	/**
	 * trigger transition
	 * 
	 * @param event name of the transition to trigger
	 */
	public final void transition(final String event) {


		State fromState = currentState;
		
		State toState = null;
		
		// A state without a table is rejected with IllegalArgumentException before any action
		// runs.
		TransitionTable table = (TransitionTable) fromState.table; 
				 
		if (table == null) {
			throw new IllegalArgumentException("Forgot to add State to StateMachine");
		}
		
		
		Transition transition = null;
		if(((HashMap) table.transitions).containsKey(event)) {
		    transition = (Transition) ((HashMap) table.transitions).get(event);
		}
		
		String fromName = (String) fromState.name;
		
		// States are compared by name, not by identity.
		if (transition != null && ((String) transition.from.name).equals(fromName)) {

			
			PopStateAction exitAction = (PopStateAction) fromState.exitAction;
			if (exitAction != null) {
				// execute Exit Action
				AppLogger.get().debug("c", "StateMachine, Exit action: {} state.", fromName);
				exitAction.machine = this;
				exitAction.run();
			}
			
			

			AppLogger.get().debug("d", "StateMachine, Transition: {}  ->  {} ", (String) transition.from.name, (String) transition.to.name);

                       toState = transition.to;
		
			TransitionAction action = transition.action;
			if (action != null) {
				// execute transition action
				action.machine = this;
				action.run();
			}

			
		} else if (transition == null) {
		    AppLogger.get().error("c","Trying to call transition, which is missing in state machine! Transition={}", event);
		} else {
		    AppLogger.get().warn("c","Trying to call transition, while current state is different! Transition={}, Current State={}", event, fromName);
		}
		

		if (toState != null) {
			currentState = toState;
                     
	                history.append(" -> ").append((String) currentState.name);
			
			State entryState = currentState;
			AppLogger.get().debug("c", "StateMachine, Entry action: {} state.", (String) entryState.name);
			// Every target state needs an entry action: it is called with no null check, unlike
			// the exit and transition actions.
			TransitionAction entryAction = (TransitionAction) entryState.entryAction;
			entryAction.machine = this;
			entryAction.run();
		}
		
	}

}
