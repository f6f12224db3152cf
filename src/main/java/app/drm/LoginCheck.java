/*
 * Gates playback on the login controller's status. The quick check compares the status with
 * LoggedIn once.
 */
package app.drm;

import app.dispatch.DispatchingCallback;

import io.reactivex.rxjava3.core.Observable;

import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.log.AppLogger;
import com.symerex.client.connect.core.login.LoginController;
import com.symerex.client.connect.core.login.LoginStatus;

public final class LoginCheck implements PlaybackCheck {

    @Override
    public Observable<Boolean> checkAvailable() {
        AppLogger.getInstance().verbose("PLAYBACKSEQUENCE", "Auth Check");
        // The status is sampled at assembly time, when checkAvailable is called, not when
        // subscribed.
        return Observable.just(loginController.getLoginStatus() == LoginStatus.LoggedIn);
    }

    @Override
    public Observable<Boolean> checkAndResolve() {
        // The resolving path is deferred until subscription. The owner and the code 2 are handed
        // to DispatchingCallback.
        return Observable.create(new DispatchingCallback(this, 2));
    }

    @Override
    public boolean isBlocking() {
        // Non-blocking only on Fire TV; everywhere else a failed login check blocks.
        return !AppManager.isFireTV();
    }

    @Override
    public int getType() {
        return 1;
    }

    public final LoginController loginController;

    public LoginCheck(LoginController loginController) {
        this.loginController = loginController;
    }

}
