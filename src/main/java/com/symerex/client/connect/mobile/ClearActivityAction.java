/*
 * Transition step that drops the EULA dialog holder and sets the machine's activity attribute to
 * null, logging the write. With no machine attached, only the dialog reference is cleared.
 */
package com.symerex.client.connect.mobile;

import app.statemachine.StateMachine;
import app.statemachine.TransitionAction;
import com.symerex.client.connect.core.log.AppLogger;

public final class ClearActivityAction extends TransitionAction {
    public final EulaStateMachine stateMachine;

    public ClearActivityAction(EulaStateMachine stateMachine) {
        this.stateMachine = stateMachine;
    }

    @Override // app.statemachine.TransitionAction
    public final void run() {
        stateMachine.eulaDialog = null;
        StateMachine stateMachine2 = this.machine;
        if (stateMachine2 != null) {
            AppLogger.getInstance().debug(StateMachine.TAG, "StateMachine, Set BLACKBOARD_DATA: Key=[{}], Value=[{}]", "activity", "null");
            // ShowEulaAction reads this key, so after this step it finds no activity and shows
            // nothing.
            stateMachine2.attributes.put("activity", null);
        }
    }
}
