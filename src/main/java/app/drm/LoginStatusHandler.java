/*
 * Kotlin callback that forwards each login status to an emitter as true for LoggedIn and false
 * otherwise.
 */
package app.drm;

import io.reactivex.rxjava3.core.ObservableEmitter;

import kotlin.Unit;

import kotlin.jvm.functions.Function1;

import com.symerex.client.connect.core.login.LoginStatus;

public final class LoginStatusHandler implements Function1<Object, Object> {

    public final ObservableEmitter emitter;

    public LoginStatusHandler(ObservableEmitter emitter) {
        this.emitter = emitter;
    }

    @Override
    public Object invoke(Object o) {
        boolean result = o == LoginStatus.LoggedIn;
        // Emits once per invocation and never completes the stream, so repeated status changes
        // keep emitting.
        emitter.onNext(result);
        return Unit.INSTANCE;
    }
}
