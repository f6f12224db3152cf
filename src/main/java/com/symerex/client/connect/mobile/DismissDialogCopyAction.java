/*
 * Transition step with the same body as DismissDialogAction: it dismisses the EULA dialog only
 * when the holder exists, is marked shown and its dialog is still showing.
 */
package com.symerex.client.connect.mobile;

import app.statemachine.TransitionAction;
import dialogs.DialogHolder;

public final class DismissDialogCopyAction extends TransitionAction {
    public final EulaStateMachine stateMachine;

    public DismissDialogCopyAction(EulaStateMachine stateMachine) {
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
