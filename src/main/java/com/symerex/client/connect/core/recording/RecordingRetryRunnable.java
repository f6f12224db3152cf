/*
 * RxJava Action that replays a recording request by passing its stored pieces to
 * RecordingActionHandler.executeAction. RecordingFailureHandler builds it from the eight values it
 * was given itself. Running it therefore repeats the action with the same content, completable,
 * consumer, follow-up action, result callback, action type and retry callback.
 */
package com.symerex.client.connect.core.recording;

import com.symerex.client.connect.core.datasources.ContentData;

public final class RecordingRetryRunnable implements io.reactivex.rxjava3.functions.Action {
    public final RecordingActionHandler handler;
    public final ContentData contentData;
    public final io.reactivex.rxjava3.core.Completable completable;
    public final io.reactivex.rxjava3.functions.Consumer consumer;
    public final io.reactivex.rxjava3.functions.Action runnable;
    public final RecordingResultCallback callback;
    public final int actionType;
    public final RetryCallback retryCallback;

    public RecordingRetryRunnable(int actionType, io.reactivex.rxjava3.core.Completable completable, io.reactivex.rxjava3.functions.Action runnable, io.reactivex.rxjava3.functions.Consumer consumer, ContentData contentData, RetryCallback retryCallback, RecordingResultCallback callback, RecordingActionHandler handler) {
        this.handler = handler;
        this.contentData = contentData;
        this.completable = completable;
        this.consumer = consumer;
        this.runnable = runnable;
        this.callback = callback;
        this.actionType = actionType;
        this.retryCallback = retryCallback;
    }

    @Override
    public final void run() {
        // executeAction takes the content first and the retry callback last, which is not the
        // constructor's order. A change to either signature must keep this mapping in step.
        handler.executeAction(contentData, completable, consumer, runnable, callback, actionType, retryCallback);
    }
}
