/*
 * RxJava error consumer for a recording action. It first tells the optional callback the action
 * failed, then hands the error to handleRecordingError. With the error it passes a
 * RecordingRetryRunnable holding every piece of the original request: the action type,
 * completable, follow-up action, consumer, content, retry callback and result callback. This lets
 * the handler run the same action again through executeAction. The retry callback itself is passed
 * as well.
 */
package com.symerex.client.connect.core.recording;

import com.symerex.client.connect.core.datasources.ContentData;

public final class RecordingFailureHandler implements io.reactivex.rxjava3.functions.Consumer {

    public final RecordingActionHandler handler;
    public final RecordingResultCallback callback;
    public final int actionType;
    public final ContentData contentData;
    public final io.reactivex.rxjava3.core.Completable completable;
    public final io.reactivex.rxjava3.functions.Consumer consumer;
    public final io.reactivex.rxjava3.functions.Action runnable;
    public final RetryCallback retryCallback;

    public RecordingFailureHandler(int actionType, io.reactivex.rxjava3.core.Completable completable, io.reactivex.rxjava3.functions.Action runnable, io.reactivex.rxjava3.functions.Consumer consumer, ContentData contentData, RetryCallback retryCallback, RecordingResultCallback callback, RecordingActionHandler handler) {
        this.handler = handler;
        this.callback = callback;
        this.actionType = actionType;
        this.contentData = contentData;
        this.completable = completable;
        this.consumer = consumer;
        this.runnable = runnable;
        this.retryCallback = retryCallback;
    }

    @Override
    public final void accept(Object o) {
        Throwable err = (Throwable) o;
        RecordingActionHandler handler = this.handler;
        RecordingResultCallback resultCallback = callback;
        int actionType = this.actionType;
        if(resultCallback != null) {
            // The failure is reported with actionType as the result code, an empty string and
            // false, before the error reaches the handler.
            resultCallback.onResult(actionType, "", false);
        }
        ContentData contentData = this.contentData;
        io.reactivex.rxjava3.core.Completable completable = this.completable;
        io.reactivex.rxjava3.functions.Consumer consumer = this.consumer;
        io.reactivex.rxjava3.functions.Action runnable = this.runnable;
        RetryCallback retry = retryCallback;
        // No second runnable is supplied here (null), whereas RecordingErrorHandler supplies a
        // TaskRunnable in that position.
        handler.handleRecordingError(err, new RecordingRetryRunnable(actionType, completable, runnable, consumer, contentData, retry, resultCallback, handler), null, retryCallback);
    }
}
