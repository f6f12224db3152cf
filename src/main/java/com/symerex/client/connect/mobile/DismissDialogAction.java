/*
 * Transition step that closes the EULA dialog held by the EULA state machine. It acts only when
 * the holder exists, is marked shown and its dialog is still showing; otherwise it does nothing.
 */
package com.symerex.client.connect.mobile;

import app.statemachine.TransitionAction;
import dialogs.DialogHolder;

public final class DismissDialogAction extends TransitionAction {
    public final EulaStateMachine stateMachine;

    public DismissDialogAction(EulaStateMachine stateMachine) {
        this.stateMachine = stateMachine;
    }

    @Override // app.statemachine.TransitionAction
    public final void run() {
        EulaStateMachine eulaStateMachine = this.stateMachine;
        DialogHolder dialogHolder = eulaStateMachine.eulaDialog;
        if (dialogHolder != null && dialogHolder.shown && dialogHolder.dialog != null && dialogHolder.dialog.isShowing()) {
            dialogHolder.dialog.dismiss();
        }
    }
}
