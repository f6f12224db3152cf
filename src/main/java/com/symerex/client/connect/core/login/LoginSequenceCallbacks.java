/*
 * Implements two unrelated callbacks, and the meaning of target and argument depends on which one
 * is called. As a CompletionHandler, they are a Completable and a Context, passed with the emitter
 * to LoginSequenceBuilder.subscribeSequence. As a button listener, they are a LoginController and
 * a ClickAction, passed with the button id to handleGenericFailureAlertButton.
 */
package com.symerex.client.connect.core.login;

import io.reactivex.rxjava3.core.Completable;
import app.dispatch2.CompletionHandler;
import io.reactivex.rxjava3.core.SingleEmitter;

import alert.AlertDialogBase;

import functions.ClickAction;

import android.content.Context;

public final class LoginSequenceCallbacks implements CompletionHandler, AlertDialogBase.ButtonListener {
    public final Object target;
    public final Object argument;

    public LoginSequenceCallbacks(Object target, Object argument) {
        this.target = target;
        this.argument = argument;
    }

    @Override
    public void onLoginComplete(SingleEmitter callback) {
        LoginSequenceBuilder.subscribeSequence((Completable) this.target, (Context) this.argument, callback);
    }

    @Override
    public void onButtonClick(int buttonId) {
        LoginController.handleGenericFailureAlertButton((LoginController) this.target, (ClickAction) this.argument, buttonId);
    }
}
