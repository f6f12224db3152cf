/*
 * Finishes a recording action in a fixed order. First it tells the handler's presenter the action
 * completed, then it runs an optional follow-up Action, then it reports resultCode to an optional
 * callback. The callback always gets true as its flag.
 */
package com.symerex.client.connect.core.recording;

import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.rest.data.Recording;

public final class RecordingCompleteRunnable implements io.reactivex.rxjava3.functions.Action {
    public final RecordingActionHandler handler;
    public final io.reactivex.rxjava3.functions.Action runnable;
    public final RecordingResultCallback callback;
    public final int resultCode;
    public final ContentData contentData;

    public RecordingCompleteRunnable(RecordingActionHandler handler, io.reactivex.rxjava3.functions.Action runnable, RecordingResultCallback callback, int resultCode, ContentData contentData) {
        this.handler = handler;
        this.runnable = runnable;
        this.callback = callback;
        this.resultCode = resultCode;
        this.contentData = contentData;
    }

    @Override
    public final void run() {
        RecordingActionHandler handler = this.handler;
        handler.presenter.onComplete();

        if (runnable != null) {
            runnable.run();
        }
        if (callback != null) {
            ContentData contentData = this.contentData;
            Recording recording;
            String token;
            // Fall back to an empty id when no recording id is known
            if (contentData == null || (recording = contentData.recording) == null || (token = recording.id) == null) {
                token = "";
            }
            callback.onResult(resultCode, token, true);
        }
    }
}
