package com.symerex.client.connect.mobile;

import com.symerex.client.connect.core.log.AppLogger;

import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.internal.disposables.DisposableHelper;

/**
 * Error of the start-up sequence seen by the splash: it is logged and the splash lets go of its
 * start-up observer (the app lifecycle reports the error to the user). A failure while doing so
 * goes to the last-resort handler.
 */
public final class StartupErrorHandler implements Consumer<Throwable> {

    public final SplashFragment fragment;
    public final LastResortErrorHandler lastResort;

    public StartupErrorHandler(SplashFragment fragment, LastResortErrorHandler lastResort) {
        this.fragment = fragment;
        this.lastResort = lastResort;
    }

    @Override
    public void accept(Throwable error) throws Throwable {
        try {
            AppLogger.getInstance().warn("C", "Splash Fragment - start up sequence failed: " + error);
            if (fragment.startupObserver != null) {
                DisposableHelper.dispose(fragment.startupObserver);
                fragment.startupObserver = null;
            }
        } catch (RuntimeException e) {
            lastResort.accept(e);
        }
    }
}
