/*
 * Transition step that removes the head of the EULA machine's pending-state queue, which is its
 * smallest value. An empty queue is left alone, which avoids the NoSuchElementException that
 * remove throws.
 */
package com.symerex.client.connect.mobile;

import app.statemachine.TransitionAction;

public final class PopStateAction extends TransitionAction {
    public final EulaStateMachine stateMachine;

    public PopStateAction(EulaStateMachine stateMachine) {
        this.stateMachine = stateMachine;
    }

    @Override // app.statemachine.TransitionAction
    public final void run() {
        EulaStateMachine eulaStateMachine = this.stateMachine;
        if (eulaStateMachine.pendingStates.isEmpty()) {
            return;
        }
        eulaStateMachine.pendingStates.remove();
    }
}
