/*
 * Defers one of two login actions to run(). Kind 0 casts target to Callback2 and passes it to
 * invokeOnResultCallback; any other kind casts target to LoginController for
 * notifyLoggedInListeners. A target of the wrong type fails with a ClassCastException only when
 * run() is called.
 */
package com.symerex.client.connect.core.login;

import functions.Callback2;

public final class LoginRunnable implements Runnable {
    public final int kind;
    public final Object target;

    public LoginRunnable(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        int i = this.kind;
        Object obj = this.target;
        switch (i) {
            case 0:
                LoginController$logUserOut$callback$1.invokeOnResultCallback((Callback2) obj);
                break;
            default:
                LoginController.notifyLoggedInListeners((LoginController) obj);
                break;
        }
    }
}
