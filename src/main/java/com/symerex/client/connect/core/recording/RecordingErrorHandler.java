/*
 * Acts as both an RxJava error consumer and a result callback for one content item. As a consumer,
 * it passes the error to handleRecordingError with a kind-0 RecordingStopRunnable, which cancels
 * the recording task, plus a TaskRunnable built from the handler and callback. As a callback, a
 * result of 0 becomes removeRecording for the content, and any other result goes to the wrapped
 * callback with an empty string.
 */
package com.symerex.client.connect.core.recording;

import com.symerex.client.connect.core.datasources.ContentData;

import app.stats.TaskRunnable;

public final class RecordingErrorHandler implements io.reactivex.rxjava3.functions.Consumer, RecordingResultCallback {
    public final RecordingActionHandler handler;
    public final ContentData contentData;
    public final RecordingResultCallback callback;

    public RecordingErrorHandler(RecordingActionHandler handler, ContentData data, RecordingResultCallback callback) {
        this.handler = handler;
        this.contentData = data;
        this.callback = callback;
    }

    @Override
    public void accept(Object o) {
        Throwable err = (Throwable) o;
        RecordingActionHandler handler = this.handler;
        RecordingResultCallback callback;
        handler.handleRecordingError(err, new RecordingStopRunnable(0, contentData, callback = this.callback, handler), new TaskRunnable(4, handler, callback), null);
    }

    @Override
    public void onResult(int resultCode, String str, boolean flag) {
        RecordingActionHandler handler = this.handler;
        RecordingResultCallback callback = this.callback;
        if (resultCode == 0) {
            handler.removeRecording(this.contentData, callback);
        } else {
            // The wrapped callback must not be null when a non-zero result arrives, as it is
            // called without a check.
            callback.onResult(resultCode, "", flag);
        }
    }
}
