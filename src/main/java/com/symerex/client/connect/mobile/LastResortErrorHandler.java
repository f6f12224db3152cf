package com.symerex.client.connect.mobile;

import com.symerex.client.connect.core.log.AppLogger;

import io.reactivex.rxjava3.functions.Consumer;

/**
 * Last handler of the splash's start-up errors: the error is logged with the fragment it hit.
 */
public final class LastResortErrorHandler implements Consumer<Throwable> {

    public final SplashFragment fragment;

    public LastResortErrorHandler(SplashFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void accept(Throwable error) {
        AppLogger.getInstance().error("C", "Splash Fragment - unhandled start up error in " + fragment + ": " + error);
    }
}
