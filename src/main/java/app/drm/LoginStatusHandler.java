package app.drm;

import A9.w_2;

import M9.r_2;

import X9.l_2;

import com.symerex.client.connect.core.login.LoginStatus;

public final class LoginStatusHandler implements l_2 {

    public final w_2 emitter;

    public LoginStatusHandler(w_2 emitter) {
        this.emitter = emitter;
    }

    /**
     * Runs once per status value and emits true only for LoggedIn. It never completes the emitter.
     */
    @Override
    public Object invoke(Object o) {
        boolean result = o == LoginStatus.LoggedIn;
        emitter.onNext(result);
        return r_2.a;
    }
}
