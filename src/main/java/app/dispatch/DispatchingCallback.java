package app.dispatch;

import app.drm.LoginCheck;

import com.symerex.client.connect.core.login.LoginStatus;

import io.reactivex.rxjava3.core.ObservableEmitter;
import io.reactivex.rxjava3.core.ObservableOnSubscribe;

import kotlin.Unit;

/**
 * A callback whose work is chosen by kind (the shrunk build merged several callbacks into one
 * class); target is what the kind works on.
 * Kind 2 (LoginCheck.checkAndResolve): tries to log the user in, asking for credentials when
 * needed, and emits whether the user is logged in afterwards, then completes.
 * Its other importers' kinds are not written yet: they fail with IllegalStateException.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public final class DispatchingCallback implements ObservableOnSubscribe {

    public final Object target;
    public final int kind;

    public DispatchingCallback(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void subscribe(ObservableEmitter emitter) {
        switch (kind) {
            case 2: {
                LoginCheck check = (LoginCheck) target;
                check.loginController.tryToLogin(status -> {
                    emitter.onNext(status == LoginStatus.LoggedIn);
                    emitter.onComplete();
                    return Unit.INSTANCE;
                });
                return;
            }
            default:
                throw new IllegalStateException("No subscription of kind " + kind);
        }
    }
}
