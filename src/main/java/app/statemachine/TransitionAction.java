/*
 * Base for actions the state machine runs; the machine field is set just before run().
 */
package app.statemachine;

public abstract class TransitionAction implements Runnable {

	public StateMachine machine;

}
