package app.streamsession;

import io.reactivex.rxjava3.core.CompletableObserver;
import io.reactivex.rxjava3.disposables.Disposable;

import java.util.concurrent.CountDownLatch;

/**
 * Waits for one Completable: opens when it completes or fails, keeping the failure in error. The
 * waiter may cancel: it sets cancelled and disposes upstream.
 */
public final class CompletionLatch extends CountDownLatch implements CompletableObserver {

    public Throwable error;
    public Disposable upstream;
    public volatile boolean cancelled;

    public CompletionLatch() {
        super(1);
    }

    @Override
    public void onSubscribe(Disposable d) {
        upstream = d;
        if (cancelled) {
            d.dispose();
        }
    }

    @Override
    public void onComplete() {
        countDown();
    }

    @Override
    public void onError(Throwable e) {
        error = e;
        countDown();
    }
}
